/*
 * Static helpers covering several areas: two SharedPreferences stores for plain and per-day string
 * values, and random codes and IDs persisted through them. Also size and number formatting, device
 * IP and user-agent lookup, market and app launching, and rating and VIP prompt dialogs. The
 * stores are opened lazily from BaseApplication.applicationContext on first read or write. getUUID
 * and getVcode build on getValue and saveValue, so a generated value is created once per key and
 * then reread. The two dialog methods share one static dialog field, so opening either dismisses
 * any prompt still held there.
 */
package com.quavatra.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.R;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookUtil {
    public static final String DATE_TABLE_NAME = "_date";
    public static final String HISTORY_TABLE_NAME = "_history";
    /**
     * Lazily opened store named Star backing getValue and saveValue; null until the first of those
     * calls.
     */
    public static SharedPreferences remdname;
    /**
     * Lazily opened store named rhythm_today whose keys carry the current date. clearToday acts
     * only once it has been opened.
     */
    public static SharedPreferences remdname_today;
    /**
     * Opens the market listing for CommonData.PACKAGENAME. If starting the activity throws, the
     * exception is caught and a toast shown instead.
     */
    public static void appPraise(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + CommonData.PACKAGENAME));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastTool.showToast("您的手机上没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    /**
     * commit writes synchronously. Every dated entry is removed, including those from older days.
     */
    public static void clearToday() {
        if (null != remdname_today) {
            remdname_today.edit().clear().commit();
        }
    }

    /**
     * The "#.00" pattern drops a zero integer part: 0.5 gives ".50" while 3.14159 gives "3.14".
     * Exact zero is special-cased to "0.00".
     */
    public static String floatFormat(float number) {
        if (number == 0) {
            return "0.00";
        }
        DecimalFormat format = new DecimalFormat("#.00");
        return format.format(number);
    }

    /**
     * Chapter files of 50 bytes or less are treated as absent and yield null.
     */
    public static File getChapterFile(String bookId, int chapterId) {
        File file = FileUtils.getChapterFile(bookId, chapterId);
        if (null != file && file.length() > 50) {
            return file;
        }
        return null;
    }

    /**
     * Returns today as yyyyMMdd, or the date four days ahead when isNext is set; 86400000 ms is
     * one day. The initial literal is returned only if formatting throws.
     */
    public static String getDate(boolean isNext) {
        String time_hash = "20170703";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            if (isNext) {
                time_hash = dateFormat.format(System.currentTimeMillis() + 86400000 * 4);
            } else {
                time_hash = dateFormat.format(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time_hash;
    }

    /**
     * The input is read as kilobytes, and the unit label moves one step per division by 1024.
     * Example: 2048 gives 2.00M and 500 gives 500.00K. Values are rounded half up to two places.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Returns the first non-loopback IPv4 address found while walking the interfaces in
     * enumeration order. When none exists or the lookup throws, a fixed fallback string is
     * returned.
     */
    public static String getPsdnIp() {
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress ip = inetAddresses.nextElement();
                    if (!ip.isLoopbackAddress()&& ip instanceof Inet4Address){
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "1.1.1.1";
    }

    private static String getSystemUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Empty only if formatting fails. This value prefixes every key of the per-day store.
     */
    public static String getTodayFormat() {
        String time = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            time = format.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getTodayValue(String kv) {
        if (null == remdname_today) {
            remdname_today = BaseApplication.applicationContext.getSharedPreferences("rhythm_today", Activity.MODE_MULTI_PROCESS);
        }
        // Example: a key read becomes yyyy-MM-dd_read for the current day, so a value saved on an
        // earlier day is not found. Missing keys give an empty string.
        return remdname_today.getString(getTodayFormat() + "_" + kv, "");
    }

    /**
     * Generates a 32-character hex UUID without dashes on first use and stores it under uuid_ plus
     * key. Later calls with the same key return the same value.
     */
    public static String getUUID(String key) {
        String uuid = getValue("uuid_" + key);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().trim().replaceAll("-", "");
            saveValue("uuid_" + key, uuid);
        }
        return uuid;
    }

    /**
     * Prefers the WebView default user agent on API 17 and later. It falls back to the http.agent
     * system property when that is null or empty.
     */
    public static String getUserAgent(Context context) {
        String userAgent = getWebViewUserAgent(context);
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = getSystemUserAgent();
        }
        return userAgent;
    }

    public static String getValue(String kv) {
        if (null == remdname) {
            remdname = BaseApplication.applicationContext.getSharedPreferences("Star", Activity.MODE_MULTI_PROCESS);
        }
        return remdname.getString(kv, "");
    }

    /**
     * For a non-empty key, returns the stored code if one exists; otherwise it draws four digits
     * from SecureRandom and stores them under that key. An empty or null key always yields a
     * fresh, unstored code.
     */
    public static String getVcode(String key) {
        String vcode = "";
        if (!TextUtils.isEmpty(key)) {
            vcode = getValue(key);
        }
        if (!TextUtils.isEmpty(vcode)) {
            return vcode;
        }
        StringBuffer sb = new StringBuffer();
        String str = "0123456789";
        SecureRandom r = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            int num = r.nextInt(str.length());
            sb.append(str.charAt(num));
        }
        vcode = sb.toString();
        if (!TextUtils.isEmpty(key)) {
            saveValue(key, vcode);
        }
        return vcode;
    }

    private static String getWebViewUserAgent(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A NameNotFoundException from the lookup means the package is not found and gives false.
     */
    public static final boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Accepts an optional 0, 86 or 17951 prefix followed by an 11-digit number whose first three
     * digits come from the listed ranges, e.g. 13812345678 or 8613812345678. Anything else fails,
     * including spaces or a plus sign.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^(0|86|17951)?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static void saveTodayValue(String k, String v) {
        if (null == remdname_today) {
            remdname_today = BaseApplication.applicationContext.getSharedPreferences("rhythm_today", Activity.MODE_MULTI_PROCESS);
        }
        Editor ed = remdname_today.edit();
        // Keys are prefixed with today's date, matching getTodayValue, so readers see the value
        // only on the day it was written.
        ed.putString(getTodayFormat() + "_" + k, v);
        ed.commit();
    }

    public static void saveValue(String k, String v) {
        if (null == remdname) {
            remdname = BaseApplication.applicationContext.getSharedPreferences("Star", Activity.MODE_MULTI_PROCESS);
        }
        Editor ed = remdname.edit();
        ed.putString(k, v);
        ed.commit();
    }

    /**
     * Shared by both dialog methods; holds the most recently shown prompt.
     */
    private static Dialog noticeDialog;

    /**
     * The dialog is not cancelable, so only its two buttons close it. Cancel also finishes the
     * host, which requires context to be an Activity. OK records app_praise as true before opening
     * the market page.
     */
    public static void showPraiseDialog(final Context context) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        noticeDialog = new Dialog(context, R.style.MyDialog);
        noticeDialog.setContentView(R.layout.view_praise_dialog);
        TextView tvNoticeOk = (TextView) noticeDialog.findViewById(R.id.tvNoticeOk);
        TextView tvNoticeCancel = (TextView) noticeDialog.findViewById(R.id.tvNoticeCancel);
        tvNoticeCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noticeDialog.dismiss();
                ((Activity) context).finish();
            }
        });
        tvNoticeOk.setOnClickListener(new NoDoubleViewClickListener() {
            public void onNoDoubleClick(View v) {
                SharedPreferencesUtil.getInstance().putString("app_praise",
                        "true");
                BookUtil.appPraise(context);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    /**
     * Reuses the rating layout with VIP wording. OK calls the callback's onResponselist with null
     * when a callback is given. Cancel just closes the dialog without finishing the activity.
     */
    public static void showPraiseDialog1(final Context context,
                                         final MyHttpCallback mhtp) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        noticeDialog = new Dialog(context, R.style.MyDialog);
        noticeDialog.setContentView(R.layout.view_praise_dialog);
        TextView tvNoticeContext = (TextView) noticeDialog
                .findViewById(R.id.dialog_txt);
        TextView tvNoticeOk = (TextView) noticeDialog.findViewById(R.id.tvNoticeOk);
        TextView tvNoticeCancel = (TextView) noticeDialog.findViewById(R.id.tvNoticeCancel);
        tvNoticeContext.setText("开通VIP免广告，解决广告烦恼^_^...");
        tvNoticeCancel.setText("暂不");
        tvNoticeOk.setText("开通VIP");
        tvNoticeCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        tvNoticeOk.setOnClickListener(new NoDoubleViewClickListener() {
            public void onNoDoubleClick(View v) {
                if (mhtp != null)
                    mhtp.onResponselist(null);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    /**
     * Any exception while resolving or starting the package's launch intent ends in the
     * not-installed toast.
     */
    public static void startAPP(Activity activity, String str) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(str);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastTool.showToast("应用未安装");
        }
    }
}

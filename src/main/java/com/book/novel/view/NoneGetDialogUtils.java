/*
 * Shows an alert saying the searched book was not found and suggests another app, whose details
 * are read as JSON from shared preferences. If that package is installed, the positive button
 * launches it. Otherwise the button opens an app market page for it, or a web page if the market
 * intent throws. Bad or incomplete JSON is logged, and no dialog appears.
 */
package com.book.novel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixverix.read.utils.ToastUtils;
import com.quavatra.base.manager.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoneGetDialogUtils {
    private String appname;
    private String pack;
    private String okStr, iconImg;
    /**
     * Set in toGetShow and read later in the positive button's handler, along with pack and
     * appname.
     */
    private Boolean ishas = true;
    //判断包名是否存在、
    private boolean isAvilible(Context context, String packageName) {

        // Collects every installed package name, then checks membership; a null package list gives
        // false.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    public void toGetShow(final Context context) {
        // Runs only when "check_info" is non-empty, while the app details are parsed from the
        // "Share_App_JS" entry.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("check_info"))) {
            try {
                String check_info = SharedPreferencesUtil.getInstance().getString("Share_App_JS");
                // A missing icon, packagename or appName key throws JSONException, which is caught
                // below, so no dialog is built.
                JSONObject item = new JSONObject(check_info);
                iconImg = item.getString("icon");
                pack = item.getString("packagename");
                appname = item.getString("appName");
                ishas = isAvilible(context, pack);
                // The button label follows install state: open when installed, install otherwise.
                okStr = ishas ? "去打开" : "去安装";
                AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);//创建
                builder.setTitle("提示");
                builder.setMessage("没有搜索到查找的书籍！\n推荐打开" + appname + "继续阅读");//设置内容
                builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {//设置确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //判断即将打开的APP是否存在
                        if (ishas) {
                            Intent it = context.getPackageManager().getLaunchIntentForPackage(pack);    //跳转到指定APP
                            context.startActivity(it);
                            ToastUtils.showToast("打开" + appname);
                        } else {
                            // Tries the market scheme first; if starting it throws, the same
                            // package id is opened in a web page instead.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + pack));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                //打开应用市场失败
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + pack));
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                // Empty handler: the dialog closes by itself after a button click.
                builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {//设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭提示框
                    }
                });
                // Back presses and outside taps also close it.
                builder.setCancelable(true);
                builder.create().show();//使得弹出可以被看见
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Shows the main screen: onCreate builds a TabView that holds four body views (NovelLibView,
 * NovelRecomView, NovelCityView, NovelMineView), registers itself as its slide listener, then
 * fills the shared category map, starts a version check and selects tab index 2. Entering or
 * resuming on tab 0 refreshes the shelf, and tab 3 resumes the mine view. Activity results go to
 * the share helper for two request codes and to the mine view while tab 3 is showing. Back presses
 * go through a two-press exit whose flag a handler clears after one second. Two seconds after
 * creation, a consent popup is shown unless a consent value is already stored in preferences.
 */
package com.book.novel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.book.novel.R;
import com.book.novel.RhythmApp;
import com.book.novel.common.CommData;
import com.book.novel.model.VersionModel;
import com.book.novel.net.VersionServer;
import com.book.novel.tabview.NovelCityView;
import com.book.novel.tabview.NovelLibView;
import com.book.novel.tabview.NovelMineView;
import com.book.novel.tabview.NovelRecomView;
import com.book.novel.tabview.TabView;
import com.book.novel.view.CustomPopWindow;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.QQShareHelper;
import com.quavatra.base.slideview.SlidePositionListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Implements SlidePositionListener so that TabView reports page changes through slideToIndex;
 * slide offsets are ignored.
 */
public class HomeActivity extends Activity implements SlidePositionListener {
    public TabView tabView;

    private NovelLibView novelLibView;
    private NovelRecomView novelRecomView;
    private NovelCityView novelCityView;
    private NovelMineView novelMineView;

    private Context mContext;
    /**
     * True during the one-second window after the first back press; exit() sets it and mHandler
     * clears it.
     */
    private boolean isExit;
    private final int LOGIN_HOME_CODE = 10071;

    /**
     * Assigned in onCreate to the most recently created instance, which gives other code a static
     * handle to this activity.
     */
    public static HomeActivity _instance;

    @Override

    public void slideToPosition(float slideoffset) {
    }

    @Override
    public void slideToIndex(int index) {
        // Same per-tab work as onResume: entering tab 0 reloads the shelf and entering tab 3
        // resumes the mine view, while tabs 1 and 2 need nothing here.
        if (index == 0) {// 书库tab
            if (novelLibView != null) {
                novelLibView.refreshShelf();
            }
        } else if (index == 1) {// 推荐tab

        } else if (index == 2) {// 小说城tab

        } else if (index == 3) {// 我的tab
            if (novelMineView != null) {
                novelMineView.onResume();
            }
        }
    }

    protected void initViewHook() {

    }

    /**
     * 检查更新，初始化分类表并切换到小说城tab
     */
    protected void initSortsAndTab() {
        // The version check runs asynchronously, so filling the map and selecting the tab do not
        // wait for it.
        checkVersion();
        // sortsMap is shared static state: it is created on first use and cleared before
        // refilling, so repeated calls leave exactly the sixteen ids "1" to "16" mapped to
        // category names.
        if (CommData.sortsMap == null) {
            CommData.sortsMap = new HashMap<>();
        }
        CommData.sortsMap.clear();
        CommData.sortsMap.put("16", "其他");
        CommData.sortsMap.put("15", "短言情");
        CommData.sortsMap.put("14", "新媒体");
        CommData.sortsMap.put("13", "台言");
        CommData.sortsMap.put("12", "现言");
        CommData.sortsMap.put("11", "历史");
        CommData.sortsMap.put("10", "仙侠");
        CommData.sortsMap.put("9", "悬疑");
        CommData.sortsMap.put("8", "同人");
        CommData.sortsMap.put("7", "青春");
        CommData.sortsMap.put("6", "都市");
        CommData.sortsMap.put("5", "总裁");
        CommData.sortsMap.put("4", "古言");
        CommData.sortsMap.put("3", "玄幻");
        CommData.sortsMap.put("2", "幻言");
        CommData.sortsMap.put("1", "穿越");

        // Index 2 is the third body view added in onCreate, NovelCityView.
        tabView.setIndex(2);
    }

    protected void initListeners() {
    }

    public void checkVersion() {
        // The server result is parsed with fastjson; any parse error, or any other exception while
        // building the dialog request, is caught and only printed, so no dialog appears.
        VersionServer.versionCheck(new IHttpCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    final VersionModel versionModel = JSON.parseObject(result.toString(), VersionModel.class);
                    // A dialog is shown only when the server versionCode is above the local one;
                    // an equal or lower code does nothing.
                    if (versionModel.versionCode > CommonData.LOCAL_VERSION_CODE) {
                        // The update is forced only when isupdate is 1 and forceUpdates does not
                        // contain the local version string; listing the local version in
                        // forceUpdates makes the update optional even with isupdate 1.
                        final boolean forceUpdate = !versionModel.forceUpdates.contains(CommonData.LOCAL_VERSION) && versionModel.isupdate == 1 ? true : false;
                        // Dialog construction is posted through BaseApplication.runOnUiThread
                        // instead of being built directly inside the callback.
                        BaseApplication.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AlertDialog.Builder m_Builder = new AlertDialog.Builder(mContext, 5);
                                m_Builder.setTitle(versionModel.appname + "升级");
                                m_Builder.setMessage("更新内容\n" + versionModel.description);
                                m_Builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // Opens the market listing for CommonData.PACKAGENAME
                                            // and finishes this activity; if startActivity throws,
                                            // a toast is shown instead and the activity stays
                                            // open.
                                            intent.setData(Uri.parse("market://details?id=" + CommonData.PACKAGENAME));
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            ToastTool.showToast("您的手机上没有安装Android应用市场");
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                m_Builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // When the update is forced, cancelling leaves through
                                        // onBackPressed; otherwise the dialog simply closes.
                                        if (forceUpdate) {
                                            onBackPressed();
                                        }
                                    }
                                });
                                // A forced dialog cannot be dismissed by back or outside taps, so
                                // only its two buttons close it.
                                if (forceUpdate) {
                                    m_Builder.setCancelable(false);
                                }
                                AlertDialog dialog = m_Builder.create();
                                dialog.show();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 按两次返回键，退出应用程序
     */
    public int exit() {
        // Returns 1 on the first press and 2 on a second press within the window; onKeyDown passes
        // back to the system only when 2 is returned.
        if (!isExit) {
            isExit = true;
            ToastTool.showToast(mContext.getString(R.string.gohome), 1000);
            // After 1000 ms mHandler resets isExit, so the second press must come within that
            // second to finish the activity.
            mHandler.sendEmptyMessageDelayed(0, 1000);
            return 1;
        } else {
            // Tells the analytics agent that the process is ending before finishing, so the
            // session time is recorded.
            MobclickAgent.onKillProcess(this);// 统计时长
            this.finish();
            return 2;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request codes 10103 and 10104 go to QQShareHelper, and they can still reach
        // the mine view below.
        if (requestCode == 10103 || requestCode == 10104) {
            QQShareHelper.onActivityResult(data);
        }
        // Only the mine view receives results, and only while it is the visible tab.
        if (tabView.getSlideIndex() == 3 && novelMineView != null) {
            novelMineView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        _instance = this;
        // Body views are added in this order, and the tab indices 0 to 3 used in slideToIndex,
        // onResume, onActivityResult and initSortsAndTab refer to it.
        tabView = new TabView(this);
        novelLibView = new NovelLibView(this);
        tabView.addBodyView(novelLibView);
        novelRecomView = new NovelRecomView(this);
        tabView.addBodyView(novelRecomView);
        novelCityView = new NovelCityView(this);
        tabView.addBodyView(novelCityView);
        novelMineView = new NovelMineView(this);
        tabView.addBodyView(novelMineView);
        // The first array gives the normal icon name for each tab and the second the clicked one,
        // both in body-view order, followed by the normal and clicked colour names.
        tabView.setParamters(new String[]{"tab_book_normal", "tab_reco_normal"
                , "tab_novelcity_normal", "tab_mine_normal"}, new String[]{"tab_book_click"
                , "tab_reco_click", "tab_novelcity_click", "tab_mine_click"}, "bottomNormal", "bottomClick");
        tabView.setSlideListener(this);
        this.setContentView(tabView);

        // initSortsAndTab selects a tab on tabView, so it must run after the body views are added
        // and the parameters set.
        initViewHook();
        initSortsAndTab();
        initListeners();
        // The consent check is delayed by 2000 ms and then shows the popup anchored on tabView.
        RhythmApp.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                initXieDialog();
            }
        }, 2000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exit(). Every other key returns false without calling super, so
        // Activity's default key handling is skipped for them.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            if (exit() == 2) {
                return super.onKeyDown(keyCode, event);
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// 友盟统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// 友盟统计
        // Reads the current tab so that returning from another activity refreshes the shelf on tab
        // 0 or the mine view on tab 3.
        int index = tabView.getSlideIndex();
        if (index == 0) {// 书库tab
            if (novelLibView != null) {
                novelLibView.refreshShelf();
            }
        } else if (index == 1) {// 推荐tab

        } else if (index == 2) {// 小说城tab

        } else if (index == 3) {// 我的tab
            if (novelMineView != null) {
                novelMineView.onResume();
            }
        }
    }

    /**
     * Any message, including the delayed empty one sent by exit(), clears isExit.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public void resetSpaceHeight(int height) {

    }


    /**
     * Set in initXieDialog and dismissed by the confirm button wired in handleLogic; it stays null
     * when consent was already stored.
     */
    private CustomPopWindow popNotice;

    /**
     * Builds the notice from three pieces: a first paragraph whose tail is a link opening
     * NoticeActivity with NoticeType 0, a fully clickable title opening NoticeType 1, and closing
     * plain text.
     */
    private void handleLogic(View view) {
        TextView tvNotice = (TextView) view.findViewById(R.id.txt_info_notice);
        SpannableString spannableStr = new SpannableString("　　" + CommonData.APP_NAME + "为了保护您的隐私和个人信息安全，根据国家相关法律规定和标准制定了《" + CommonData.APP_NAME + "用户协议》和");
        // The first link spans from index 42 up to one character before the end, so its bounds
        // depend on the fixed text and on the length of CommonData.APP_NAME.
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent infointent = new Intent(mContext, NoticeActivity.class);
                infointent.putExtra("NoticeType", 0);
                mContext.startActivity(infointent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);// 设置超链接文本颜色
            }
        }, 42, spannableStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotice.setText(spannableStr);
        spannableStr = new SpannableString("《" + CommonData.APP_NAME + "用户隐私保护政策》");
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent infointent = new Intent(mContext, NoticeActivity.class);
                infointent.putExtra("NoticeType", 1);
                mContext.startActivity(infointent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);// 设置超链接文本颜色
            }
        }, 0, spannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotice.append(spannableStr);
        tvNotice.append(new SpannableString("，请您在使用前仔细阅读并了解。\n　　若您同意上述用户协议和隐私保护政策，请点击同意并开始使用我们的产品和服务。"));
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tvNotice.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtConfim = (TextView) view.findViewById(R.id.tvnotice);
        final CheckBox cbNotice = (CheckBox) view.findViewById(R.id.notice_checkBox);
        txtConfim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is saved, and the popup closes, only when the box is checked.
                if (cbNotice.isChecked()) {
                    // Any non-empty stored value counts as consent, because initXieDialog only
                    // checks for emptiness.
                    SharedPreferencesUtil.getInstance().putString("UserYinDialog", "同意");
                    popNotice.dismiss();
                }
            }
        });

    }

    private void initXieDialog() {
        // An empty or missing value means consent was never stored, so the popup is shown.
        String sistance = SharedPreferencesUtil.getInstance().getString("UserYinDialog");// 尚未同意过协议时弹出
        if (TextUtils.isEmpty(sistance)) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_notice, null);
            handleLogic(view);
            // The created popup is kept in popNotice so that the confirm listener in handleLogic
            // can dismiss it.
            popNotice = new CustomPopWindow.PopupWindowBuilder(mContext).setView(view).size(-1, -1).create()
                    .showAtLocation(tabView, Gravity.CENTER, 0, 0);
        }
    }
}

/*
 * About screen that shows the local version and app icon, with rows for a manual update check and
 * for opening a QQ chat. All clicks go to one NoDoubleViewClickListener that branches by comparing
 * the clicked view with the stored fields. The update check shows a progress layout and calls
 * VersionServer.versionCheck. Back on the UI thread it hides the progress, parses the JSON into a
 * VersionModel and compares its versionCode with the local one. A newer version opens a dialog
 * whose confirm button either downloads the APK from loadUrl or opens the market page. onResume
 * and onPause forward to MobclickAgent.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.VersionModel;
import com.ixverix.read.net.VersionServer;

public class AboutActivity extends BaseNoSwipActivity{

    private ImageView imgBack;
    private ImageView imgicon;
    private TextView versionName;

    private LinearLayout layoutCheckVersion;
    private LinearLayout layoutVersion;
    private LinearLayout layoutQQ;
    private RelativeLayout layoutProgress;

    /**
     * One listener instance serves four views; its identity checks rely on the fields assigned in
     * initHolder, so bindListener must run after initHolder.
     */
    private MyClickListener listener = new MyClickListener();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView)findViewById(R.id.imgBack);

        imgicon= (ImageView) findViewById(R.id.img_icon);
        layoutCheckVersion = (LinearLayout)findViewById(R.id.layoutCheckVersion);
        layoutVersion = (LinearLayout)findViewById(R.id.layoutVersion);
        layoutQQ = (LinearLayout)findViewById(R.id.layoutQQ);
        layoutProgress = (RelativeLayout)findViewById(R.id.layoutProgress);
        versionName = (TextView)findViewById(R.id.versionName);

        // The version row is shown here because it is the row that starts the update check.
        layoutVersion.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        //设置版本号
        versionName.setText("V"+CommonData.LOCAL_VERSION);
        // The icon comes from YueMinAppSDK.getAppImg() rather than from a fixed resource in the
        // layout.
        imgicon.setImageDrawable(YueMinAppSDK.getAppImg());
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        layoutCheckVersion.setOnClickListener(listener);
        layoutVersion.setOnClickListener(listener);
        layoutQQ.setOnClickListener(listener);
    }

    private class MyClickListener extends NoDoubleViewClickListener{

        @Override
        public void onNoDoubleClick(View v) {
            // Branches compare by reference, so only the exact view instances stored in the fields
            // match.
            if(v == imgBack){
                AboutActivity.this.onBackPressed();
            }else if(v == layoutCheckVersion){
                // 不做处理
            }else if(v == layoutVersion){

                // The progress is shown before the request and hidden only inside the callback
                // once it runs on the UI thread.
                visible(layoutProgress);


                VersionServer.versionCheck(new IHttpCallback() {
                    @Override
                    public void onResponse(final Object obj) {
                        // The response is posted to the UI thread before it touches views, toasts
                        // or the dialog.
                        YueMinAppSDK.runOnUiThread(new Runnable() {
                            public void run() {
                                // Any failure in this block, including a null obj that throws at
                                // toString or a JSON parse error, ends in the catch, which shows
                                // the request-error toast.
                                try {
                                    //隐藏Loading
                                    gone(layoutProgress);

                                    final VersionModel version = JSON.parseObject(obj.toString(), VersionModel.class);

                                    // For example, a server versionCode of 12 against a local 11
                                    // opens the dialog, while an equal or lower code only shows
                                    // the up-to-date toast.
                                    if(version.versionCode > CommonData.LOCAL_VERSION_CODE){//需要升级
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                        builder.setTitle(version.appname + "升级");
                                        builder.setMessage("更新内容\n" + version.description);
                                        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A non-empty loadUrl triggers a direct download; a
                                                // null or empty one falls back to the market page.
                                                if(!TextUtils.isEmpty(version.loadUrl)) {
                                                    VersionServer.downloadApkFile(version.loadUrl);
                                                }else {
                                                    // If no app handles the market: scheme,
                                                    // startActivity throws and the toast is shown;
                                                    // finish() is reached only when the launch succeeds.
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse("market://details?id=" + CommonData.PACKAGENAME));
                                                        startActivity(intent);
                                                        finish();
                                                    } catch (Exception e) {
                                                        ToastTool.showToast("您的手机上没有安装Android应用市场");
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // A cancelable dialog can also be dismissed with back or
                                        // an outside tap, with the same effect as "取消".
                                        builder.setCancelable(true);
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                    }else{
                                        ToastTool.showToast(CommonData.APP_NAME+":当前已经是最新版本");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastTool.showToast(CommonData.APP_NAME+"请求错误！");
                                }
                            }
                        });
                    }
                });

            }else if(v == layoutQQ){

                // startActivity throws when no installed app handles the mqqwpa scheme, which
                // leads to the install-QQ toast.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                } catch(Exception e) {
                    e.printStackTrace();
                    ToastTool.showToast("请先安装QQ！",0);
                }
            }
        }
    }

    /****************************************
     * 功能描述: 发起添加群流程。群资料卡可选择手Q发起聊天
     * 参数说明: @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************************************/
    public boolean joinQQGroup(String key) {
        // The key is appended as the last query value of the percent-encoded inner URL; a result
        // of true only means that some activity accepted the intent.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    protected void onResume() {
        super.onResume();
        // Each MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause, so
        // every foreground period is reported to it.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

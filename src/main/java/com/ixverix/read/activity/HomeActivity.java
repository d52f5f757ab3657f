/*
 * Builds the app's main screen: a TabView holding a NovelCityView, two ItemListViews and a
 * CatelineView, set as the content view. On creation it asks VersionServer for version data and,
 * when the remote code is higher than CommonData.LOCAL_VERSION_CODE, shows an upgrade dialog. Two
 * seconds later it shows a full-screen consent popup unless "UserYinDialog" already holds a value.
 * The back key goes through exit(), so the activity finishes only on a second press within about
 * one second. Login and QQ share results come back through onActivityResult.
 */
package com.ixverix.read.activity;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavatra.base.BaseApp;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.QQShareHelper;
import com.quavatra.base.slideview.SlidePositionListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.VersionModel;
import com.ixverix.read.net.VersionServer;
import com.ixverix.read.tabview.CateView;
import com.ixverix.read.tabview.CatelineView;
import com.ixverix.read.tabview.ItemListView;
import com.ixverix.read.tabview.NovelCityView;
import com.ixverix.read.tabview.NovelMineView;
import com.ixverix.read.tabview.TabView;
import com.ixverix.read.view.CustomPopWindow;

public class HomeActivity extends Activity implements SlidePositionListener {
	/**
	 * Set in onCreate to the most recently created instance; nothing here clears it.
	 */
	public static HomeActivity _instance = null;
	public  TabView tabView;
	private Context mContext;
	private boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		_instance = this;
		tabView = new TabView(this);
		
		// The arrays are filled by their field initialisers, which run before onCreate, so slots 0
		// and 1 already exist here.
		novelCityView[0] = new NovelCityView(this);
		tabView.addBodyView(novelCityView[0]);
		
		itemListViews[0] = new ItemListView(this, 0);
		tabView.addBodyView(itemListViews[0]);
		itemListViews[1] = new ItemListView(this, -1);
		tabView.addBodyView(itemListViews[1]);
        tabView.addBodyView(new CatelineView(this));
        // 生产参数配置
		tabView.setParamters();
		tabView.setSlideListener(this);
		setContentView(tabView);
		initHolder();
		initData();
		bindListener();
		String info = SharedPreferencesUtil.getInstance().getString("check_info");
		if (!TextUtils.isEmpty(info)) {
		}
		// Posted after setContentView because initXieDialog anchors its popup on tabView; it runs
		// on the UI thread 2000 ms later.
		BaseApp.runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				initXieDialog();
			}
		}, 2000);
	}

	protected void initHolder() {
	}

	protected void initData() {
		checkVersion();
	}

	protected void bindListener() {
	}

	public void checkVersion() {
		// Any exception while parsing or comparing the response is swallowed by the catch below,
		// so a malformed reply shows no dialog at all.
		VersionServer.versionCheck(new IHttpCallback() {
			@Override
			public void onResponse(final Object bean) {
				try {
					final VersionModel version = JSON.parseObject(bean.toString(), VersionModel.class);
					if (version.versionCode > CommonData.LOCAL_VERSION_CODE) {
						// Forced only when isupdate is 1 and the local version is not listed in
						// forceUpdates. For example, with isupdate 1 and forceUpdates listing only
						// 1.0.3, a local 1.0.1 gets a non-cancelable dialog whose Cancel leaves
						// the screen.
						final boolean forceUpdates = !version.forceUpdates.contains(CommonData.LOCAL_VERSION)
							&& version.isupdate == 1;
						
						// The dialog is built inside runOnUiThread so it is created on the UI
						// thread, whichever thread delivers the HTTP response.
						YueMinAppSDK.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext,5);
								mDialog.setTitle(version.appname + "升级");
								mDialog.setMessage("更新内容\n" + version.description);
								mDialog.setPositiveButton("升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A non-empty loadUrl downloads the APK directly;
										// otherwise the market page for CommonData.PACKAGENAME is
										// opened and this activity finishes, with a toast if no
										// app can handle the market link.
										if (!TextUtils.isEmpty(version.loadUrl)) {
											VersionServer.downloadApkFile(version.loadUrl);
										} else {
											try {
												Intent mIntent;
												Uri uri = Uri.parse("market://details?id=" + CommonData.PACKAGENAME);
												mIntent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(mIntent);
												finish();
											} catch (Exception e) {
												ToastTool.showToast("您的手机上没有安装Android应用市场");
												e.printStackTrace();
											}
										}
									}
								});
								mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (forceUpdates) {
											// Calls onBackPressed directly, so it does not go
											// through the double-press check in onKeyDown.
											onBackPressed();
										}
									}
								});
								if (forceUpdates) {
									mDialog.setCancelable(false);
								}
								mDialog.create();
								mDialog.show();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume so the drawer's shelf shows books added or removed on other
		// screens.
		tabView.leftDrawer.refreshShelf();


	}


	/**
	 * Any message clears isExit; exit() posts one 1000 ms after the first back press to end the
	 * confirmation window.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit=false;
		}
	};
	/**
	 * Returns 1 on a first press (toast, arm isExit) and 2 on a second press before the handler
	 * resets it. Example: press at 0 s returns 1, at 0.6 s returns 2 and finishes; a press at 1.5
	 * s instead returns 1 again.
	 */
	public int exit(){
		if(!isExit){
			isExit=true;
			ToastTool.showToast(mContext.getString(R.string.gohome),
					1000);
			int time=1000;
			mHandler.sendEmptyMessageDelayed(0, time);
			return 1;
		}else{
			MobclickAgent.onKillProcess(mContext);
			finish();
			return 2;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int exit_code=exit();
			if(exit_code==2){
				// Only the confirmed second press reaches Activity's default back handling; other
				// keys return false without calling super.
				return super.onKeyDown(keyCode, event);
			}else{
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public  void resetSpaceHeight(int height){
	}
	@Override
	public void slideToIndex(int position) {
		switch (position) {
		case 0:
			break;
		case 1:
	
			break;
		case 2:
	
			break;
		case 3:
            // Index 3 refreshes cateView's shelf when cateView is set; the other indexes do
            // nothing.
            if(cateView!=null){
            	cateView.refreshShelf();
            }

			break;
		default:
			break;
		}
	}


	private CateView cateView;

	private NovelCityView[] novelCityView = new NovelCityView[5];
	private ItemListView[] itemListViews = new ItemListView[5];

	private final int LOGIN_HOME_CODE = 10071;//登录页面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 10103 and 10104 go to QQShareHelper. The login code shows the first-login dialog
		// only when the result is OK, "check_info" is non-empty and "firstlogin" is true. super is
		// called for every code.
		switch (requestCode) {
			case 10103:
			case 10104:
				QQShareHelper.onActivityResult(data);
				break;
			case LOGIN_HOME_CODE:
				if (resultCode == Activity.RESULT_OK) {
					String user = SharedPreferencesUtil.getInstance().getString("check_info");

					if (!TextUtils.isEmpty(user) && Boolean.valueOf(SharedPreferencesUtil.getInstance().getBoolean("firstlogin", false))) {
						NovelMineView.showfisrtloginDialog(tabView, mContext);
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}


    @Override
    public void slideToPosition(float a) {
 
    }

	private CustomPopWindow popNotice;
	private void initXieDialog() {
		String sm = SharedPreferencesUtil.getInstance().getString("UserYinDialog");
		// The popup is shown only while no consent string is stored; it fills the screen and is
		// centred on tabView.
		if (TextUtils.isEmpty(sm)){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View popView = inflater.inflate(R.layout.pop_notice, null);

			handleLogic(popView);

			popNotice = new CustomPopWindow.PopupWindowBuilder(mContext)
					.setView(popView)
					.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
					.create()
					.showAtLocation(tabView, Gravity.CENTER, 0, 0);
		}
	}


	private void handleLogic(View popView) {
		TextView txt_notice = popView.findViewById(R.id.txt_info_notice);

		SpannableString s = new SpannableString("　　" + CommonData.APP_NAME + "为了保护您的隐私和个人信息安全，根据国家相关法律规定和标准制定了《" +
				CommonData.APP_NAME + "用户协议》和");
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View tv) {
				Intent in = new Intent(mContext, NoticeActivity.class);
				in.putExtra("NoticeType", 0);//用户协议
				HomeActivity.this.mContext.startActivity(in);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
			}
		};
		// The span runs from the fixed offset 42 to one character before the end of s. The prefix
		// includes CommonData.APP_NAME, so changing that name or this wording shifts which
		// characters become clickable.
		s.setSpan(clickableSpan, 42, s.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_notice.setText(s);

		SpannableString s1 = new SpannableString("《" + CommonData.APP_NAME + "用户隐私保护政策》");
		ClickableSpan clickableSpan1 = new ClickableSpan() {

			@Override
			public void onClick(View tv) {
				Intent in = new Intent(mContext, NoticeActivity.class);
				in.putExtra("NoticeType", 1);//隐私保护政策
				HomeActivity.this.mContext.startActivity(in);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
			}
		};
		// Unlike the first span, the privacy-policy span covers the whole of s1, brackets
		// included.
		s1.setSpan(clickableSpan1, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_notice.append(s1);

		SpannableString s2 = new SpannableString("，请您在使用前仔细阅读并了解。\n　　若您同意上述用户协议和隐私保护政策，请点击同意并开始使用我们的产品和服务。");
		txt_notice.append(s2);
		//必须设置
		txt_notice.setMovementMethod(LinkMovementMethod.getInstance());
		TextView tvnotice=popView.findViewById(R.id.tvnotice);
		CheckBox nocheck=popView.findViewById(R.id.notice_checkBox);
		tvnotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is saved, and the popup closes, only when the checkbox is checked.
				if (nocheck.isChecked()) {
					SharedPreferencesUtil.getInstance().putString("UserYinDialog", "同意");
					// popNotice is assigned only after handleLogic returns, but this runs on a
					// later tap, so it is set by then.
					popNotice.dismiss();
				}
			}
		});
	}

}

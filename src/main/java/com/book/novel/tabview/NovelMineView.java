/*
 * Renders the user's "mine" tab and routes its taps. The constructor inflates frag_nov_mine, then
 * calls initView, initData and bindListener in that order, because listeners and data binding need
 * the views looked up first. The header is filled from the cached UserCenter user and
 * SharedPreferences values. updateUserState then refreshes it from the server through
 * MyHuoUrlUtils.getLogin. Taps go through one MyClickListener that sends logged-out users to
 * LoginActivity. Screens started for a result come back through onActivityResult, which triggers
 * the refresh. The static popupWindow is shared by showfisrtloginDialog and the listeners that
 * handleLogic installs. Avatars are drawn as circles by Displayer and its CircleDrawable.
 */
package com.book.novel.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.book.novel.R;
import com.book.novel.acthis.ActHistoryActivity;
import com.book.novel.activity.ActionActivity;
import com.book.novel.activity.ActionVipActivity;
import com.book.novel.activity.HomeActivity;
import com.book.novel.activity.LoginActivity;
import com.book.novel.activity.SettingActivity;
import com.book.novel.activity.UserEditActivity;
import com.book.novel.common.UserCenter;
import com.book.novel.model.MissUser;
import com.book.novel.utils.DateUtils;
import com.book.novel.utils.MyHuoUrlUtils;
import com.book.novel.utils.ToastUtils;
import com.book.novel.view.CustomPopWindow;
import com.book.novel.welfare.WelfActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.share.PopWindowsHelp;
import com.quavatra.base.share.QQShareHelper;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class NovelMineView extends AbsRelativeLayout {
    /**
     * Shows missUser.tickets when logged in and "0" when logged out.
     */
    private TextView mQuanNum;
    /**
     * Shows missUser.coins when logged in and "0" when logged out.
     */
    private TextView mhuoNum;
    private LinearLayout layoutComment;
    private LinearLayout layoutAbout;
    private LinearLayout layoutFeedback;
    private TextView tvUserName;
    private TextView tvUserid;
    private TextView btnLogin;
    private ImageView imgUserIcon;
    private ImageView userVip;
    private LinearLayout layoutMineWallet;
    private LinearLayout laywelf;
    private DisplayImageOptions options;
    private MissUser missUser;

    /**
     * Shows task progress as "done/total", with the total chosen from the NewTaskNum preference.
     */
    private TextView mwelfNum;
    private TextView minetxt;
    private TextView sharetxt;
    /**
     * Any of the three request codes returning RESULT_OK makes onActivityResult refresh the
     * header; only WEIF_REQUEST_CODE also switches the home tab.
     */
    private final int LOGIN_REQUEST_CODE = 10001;
    private final int LOGINOUT_REQUEST_CODE = 10002;
    /**
     * Static so that the click handlers built in the static handleLogic can dismiss it; each
     * showfisrtloginDialog call replaces the previous window.
     */
    public static CustomPopWindow popupWindow;
    public final int WEIF_REQUEST_CODE = 10003;
    private LinearLayout layQuanHas;
    private LinearLayout layHuoHas;
    private LinearLayout mineWalletVip;

    /**
     * The order matters: bindListener and initData dereference fields that only initView assigns,
     * so swapping the calls would throw NullPointerException.
     */
    public NovelMineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }

    private TextView mbtnSign;


    /**
     * Wires the popup's three buttons; each listener reads the static popupWindow only when
     * clicked, so the field being set after this returns is fine. The view with id pop_sign_btn
     * only dismisses and leaves "firstlogin" as it was. The view with id btn_new_other clears
     * "firstlogin" and opens WelfActivity. The view with id btn_new_more clears "firstlogin" and
     * opens ActionActivity.
     */
    private static void handleLogic(View contentView, final Context context) {
        ImageView btn_new_more = (ImageView) contentView.findViewById(R.id.pop_sign_btn);
        ImageView btn_new_other = (ImageView) contentView.findViewById(R.id.btn_new_more);
        ImageView btn_need_later = (ImageView) contentView.findViewById(R.id.btn_new_other);
        btn_new_more.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn_need_later.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
                instance.putBoolean("firstlogin",false);
                Intent intent= new Intent(context, WelfActivity.class);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });
        btn_new_other.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
                instance.putBoolean("firstlogin",false);
                Intent intent= new Intent(context, ActionActivity.class);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Inflates with a null parent and shows a full-screen window centred over anchorView with no
     * offset; it is static, so it can be called without an instance of this view.
     */
    public static void showfisrtloginDialog(View anchorView,final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_first_login_pop, null);
        handleLogic(contentView, context);
        popupWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create()
                .showAtLocation(anchorView, Gravity.CENTER,0,0);
    }
    /**
     * Casts context to Activity, so this view must be built with an Activity context. The
     * LOGIN_REQUEST_CODE lets a later onActivityResult call refresh the header.
     */
    protected void startLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    @Override
    public void initView() {
        layoutMineWallet = (LinearLayout) findViewById(R.id.mine_wallet);
        mineWalletVip=(LinearLayout) findViewById(R.id.mine_pay_vip);
        layoutComment = (LinearLayout) findViewById(R.id.mine_comment);
        layoutAbout = (LinearLayout) findViewById(R.id.mine_about);
        layoutFeedback = (LinearLayout) findViewById(R.id.mine_feedback);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserid = (TextView) findViewById(R.id.tvUserId);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        mbtnSign = (TextView) findViewById(R.id.btn_sign);
        imgUserIcon = (ImageView) findViewById(R.id.mine_user_icon);
        userVip = (ImageView) findViewById(R.id.user_vip);
        mwelfNum = (TextView) findViewById(R.id.welf_txt);
        mhuoNum = (TextView)findViewById(R.id.huo_has_num);
        mQuanNum = (TextView)findViewById(R.id.quan_has_num);
        laywelf = (LinearLayout) findViewById(R.id.lay_welf);
        minetxt = (TextView) findViewById(R.id.mine_wallet_txt);
        sharetxt = (TextView) findViewById(R.id.mine_share_txt);
        layQuanHas = (LinearLayout)findViewById(R.id.lay_quan_has);
        layHuoHas= (LinearLayout)findViewById(R.id.lay_huo_has);
        hideViews(layoutComment);
    }

    /**
     * Dispatches on view identity. Branches that finish their work return. Login-gated branches
     * that find no logged-in user do not return, and neither does the empty btnLogin branch, so
     * all of them fall through to startLoginActivity. For example, tapping layQuanHas while logged
     * out skips its if-block and opens login. A view matching no branch returns without doing
     * anything.
     */
    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            Intent intent;
            // When logged in, the avatar opens the profile editor. When logged out, it falls
            // through to the login screen, just like btnLogin.
            if (v == imgUserIcon) {
                if (UserCenter.isLogin()) {
                    intent = new Intent(context, UserEditActivity.class);
                    ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    return;
                }

            } else if (v == btnLogin) {

            } else if (v == mbtnSign) {
                // The sign button is the one entry that opens WelfActivity with no login check.
                intent = new Intent(context, WelfActivity.class);
                ((Activity) context).startActivityForResult(intent, WEIF_REQUEST_CODE);
                return;
            } else if (v == layoutMineWallet) {
                if (UserCenter.isLogin()) {
                    intent = new Intent(context, ActionActivity.class);
                    ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    return;
                }
            }else if (v == mineWalletVip) {
                if (UserCenter.isLogin()) {
                    intent = new Intent(context, ActionVipActivity.class);
                    ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    return;
                }
            } else if (v == layoutComment) {
                // Opens the share panel with fixed link, title, text and icon; the callback below
                // runs after the share completes.
                PopWindowsHelp.popSharePanelRead(context,
                new int[]{1, 2, 3, 4},
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.book.novel",
                        getResources().getString(R.string.app_name),
                        "海量免费言情小说，真正免费，不玩虚的，一起来吧!",
                        "http://cdn.example/appicon/icon_novel.png",
                        new QQShareHelper.ITencentCallBack() {
                            @Override
                            public void onCallback(Object o) {
                                // The share reward request is sent at most once per day: only when
                                // logged in and only if the stored Share_Data date differs from
                                // DateUtils.getToday(). For example, a stored value from a
                                // previous day triggers the request, and today's value skips it.
                                if (UserCenter.isLogin()) {
                                    String share_data = SharedPreferencesUtil.getInstance().getString("Share_Data");
                                    if (TextUtils.isEmpty(share_data) || !DateUtils.getToday().equals(share_data)) {
                                        MyHuoUrlUtils.normalShare(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                            @Override
                                            public void onResponse(Object response) {
                                                // The date is saved only when the response string is
                                                // empty, so any other response leaves Share_Data
                                                // unchanged and the next share that day tries again.
                                                if (response.toString().equals("")) {
                                                    SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
                                                    instance.putString("Share_Data", DateUtils.getToday());
                                                }

                                            }
                                        });
                                        }
                                    }
                                // Share_Data2 keeps the date of the first share ever and is never
                                // overwritten; it is written whether or not the user is logged in.
                                String share_data2 = SharedPreferencesUtil.getInstance().getString("Share_Data2");
                                if (TextUtils.isEmpty(share_data2)) {
                                    SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
                                    instance.putString("Share_Data2", DateUtils.getToday());
                                }
                                // The success toast is shown whatever the reward request does, and
                                // before its response arrives.
                                ToastTool.showToast("分享成功");
                                    }

                                }
                        );
                return;
            }else if (v == layoutAbout) {
                // Opens a QQ chat via its URI scheme; with no app to handle it, startActivity
                // throws and the catch shows an install hint instead.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastTool.showToast("请先安装QQ！",Toast.LENGTH_SHORT);
                }
                return;
            } else if (v == layoutFeedback) {
                // Opens the default feedback thread first, then sets its contact text.
                FeedbackAgent agent = new FeedbackAgent(context);
                agent.startDefaultThreadActivity();
                agent.getDefaultThread().setContact("来自青木书屋Android端");
                return;
            } else if (v == laywelf) {
                if (UserCenter.isLogin()) {
                    intent = new Intent(context, WelfActivity.class);
                    ((Activity) context).startActivityForResult(intent, WEIF_REQUEST_CODE);
                    return;
                }
            } else if (v==layHuoHas ){
                if (UserCenter.isLogin()) {
                    intent = new Intent(context, ActHistoryActivity.class);
                    intent.putExtra("isTask", false);
                    context.startActivity(intent);
                    return;
                }
            } else if (v==layQuanHas ){
                if (UserCenter.isLogin()) {
                    intent = new Intent(context, ActHistoryActivity.class);
                    intent.putExtra("isTask", true);
                    context.startActivity(intent);
                    return;
                }
            } else {
                return;
            }
            // Reached only by branches that did not return, which are the login-gated ones when
            // logged out and btnLogin.
            startLoginActivity();
        }
    }

    /**
     * One instance serves all the gated views, so its identity checks must cover each view
     * registered in bindListener.
     */
    private MyClickListener listener = new MyClickListener();

    @Override
    public void bindListener() {
        btnLogin.setOnClickListener(listener);
        mbtnSign.setOnClickListener(listener);
        layoutMineWallet.setOnClickListener(listener);
        mineWalletVip.setOnClickListener(listener);
        layoutComment.setOnClickListener(listener);
        layoutAbout.setOnClickListener(listener);
        layoutFeedback.setOnClickListener(listener);
        imgUserIcon.setOnClickListener(listener);
        laywelf.setOnClickListener(listener);
        layQuanHas.setOnClickListener(listener);
        layHuoHas.setOnClickListener(listener);
        findViewById(R.id.mine_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                ((Activity) context).startActivityForResult(intent, LOGINOUT_REQUEST_CODE);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_nov_mine;
    }

    @Override
    public void initData() {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_icon_defulte)
                .showImageForEmptyUri(R.drawable.user_icon_defulte)
                .showImageOnFail(R.drawable.user_icon_defulte)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new Displayer(0)).build();
        userVip.setVisibility(View.GONE);
        // Fills the header from the cached user only; the server refresh happens in
        // updateUserState.
        missUser = UserCenter.getCurrentUser();
        if (UserCenter.isLogin()) {
            btnLogin.setVisibility(GONE);
            tvUserName.setVisibility(VISIBLE);
            tvUserid.setVisibility(VISIBLE);
            String taskNum = SharedPreferencesUtil.getInstance().getString("getTaskNum", "0");
            // The task total depends on NewTaskNum. For example, getTaskNum "3" with NewTaskNum
            // "8" shows "3/4"; any other NewTaskNum value shows "3/12".
            if (SharedPreferencesUtil.getInstance().getString("NewTaskNum","0").equals("8")){
                mwelfNum.setText(taskNum+"/4");
            }else {
                mwelfNum.setText(taskNum+"/12");
            }
            mQuanNum.setText(missUser.tickets);
            mhuoNum.setText(missUser.coins);
            // "0".equals puts the literal first, so a null paytimes picks the second text instead
            // of throwing.
            if ("0".equals(missUser.paytimes))
                minetxt.setText("首充更有福利多多");
            else
                minetxt.setText("充值更有福利多多");
            if (!TextUtils.isEmpty(missUser.nickName)) {
                tvUserName.setText(missUser.nickName);
                tvUserid.setText("ID:" + missUser.userName);
            } else {
                tvUserName.setText("请修改昵称");
                tvUserid.setText("ID:" + missUser.userName);
            }
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon,
                    options);
            if ("1".equals(missUser.isVip)) {
                userVip.setVisibility(VISIBLE);
            } else {
                userVip.setVisibility(GONE);
            }
        } else {
            // The logged-out state shows "0/12" here, whereas updateUserState shows "0/0" for the
            // same state.
            btnLogin.setVisibility(VISIBLE);
            tvUserName.setVisibility(INVISIBLE);
            tvUserid.setVisibility(INVISIBLE);
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon,
                    options);
            mQuanNum.setText("0");
            mhuoNum.setText("0");
            mwelfNum.setText("0/12");
        }

        // First hides the sign button, both VIP rows, the wallet row and the share text, and shows
        // view_none.
        hideViews(mbtnSign, findViewById(R.id.lay_getvip),findViewById(R.id.lay_getvip2), findViewById(R.id.mine_wallet), sharetxt);
        findViewById(R.id.view_none).setVisibility(View.VISIBLE);

        // A non-empty check_info shows lay_getvip2 and hides view_none. An empty one also hides
        // userVip, overriding the isVip visibility set above.
        String check_info = SharedPreferencesUtil.getInstance().getString("check_info");
        if(!TextUtils.isEmpty(check_info)){
            showViews(findViewById(R.id.lay_getvip2));
            hideViews(mbtnSign, findViewById(R.id.mine_wallet), findViewById(R.id.view_none), sharetxt);
        }else{
            hideViews(mbtnSign, userVip,findViewById(R.id.lay_getvip), findViewById(R.id.lay_getvip2), findViewById(R.id.mine_wallet), sharetxt);
            findViewById(R.id.view_none).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces the rounded-rectangle drawing of the parent with CircleDrawable and passes the
     * parent's cornerRadius as the crop padding.
     */
    private class Displayer extends RoundedBitmapDisplayer {

        public Displayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);

        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            imageAware.setImageDrawable(new CircleDrawable(bitmap, cornerRadius));
        }

        /**
         * Paints the bitmap through a shader clipped to an oval that fills the drawable bounds.
         */
        public class CircleDrawable extends Drawable {

            private final RectF mRect = new RectF();
            private final BitmapShader bitmapShader;
            private final Paint paint;

            private RectF mBitmapRect;
            private final int margin = 0;

            /**
             * Shrinks the source rectangle by cropPadding on every side. For example, a 100x80
             * bitmap with padding 0 keeps the rectangle (0,0,100,80).
             */
            public CircleDrawable(Bitmap bitmap, int cropPadding) {
                bitmapShader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                mBitmapRect = new RectF(cropPadding, cropPadding,
                        bitmap.getWidth() - cropPadding, bitmap.getHeight() - cropPadding);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

                Matrix shaderMatrix = new Matrix();
                shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
                bitmapShader.setLocalMatrix(shaderMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                // Radii of half the width and half the height give an ellipse, which is a circle
                // when the bounds are square.
                canvas.drawRoundRect(mRect, (float) mRect.width() / 2, (float) mRect.height() / 2, paint);
            }

            @Override
            public int getOpacity() {
                // The area outside the oval is left unpainted, so the drawable reports itself as
                // translucent.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }
        }
    }
    /**
     * Appends key to the end of an already-encoded URL without escaping it. It returns true if the
     * launch succeeded and false if startActivity threw for any reason.
     */
    public boolean joinQQGroup(String key){
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == LOGIN_REQUEST_CODE || requestCode == LOGINOUT_REQUEST_CODE||requestCode == WEIF_REQUEST_CODE )
                && resultCode == Activity.RESULT_OK) {
            updateUserState();
        }
        if (requestCode==WEIF_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (HomeActivity._instance!=null){
                if (HomeActivity._instance.tabView!=null){
                    HomeActivity._instance.tabView.setIndex(0);
                }
            }
        }

    }

    /**
     * Consumes the "vip_pay" flag by setting it to "end" before refreshing, so each "start" value
     * causes only one refresh.
     */
    public void onResume() {
            String vip_pay = SharedPreferencesUtil.getInstance().getString("vip_pay");
            if ("start".equals(vip_pay)) {
                SharedPreferencesUtil.getInstance().putString("vip_pay", "end");
                updateUserState();
            }
        }

    /**
     * Updates the name, ID and task text at once from the cached user, then overwrites the header
     * when the server answer arrives. missUser holds the old user until then, so the callback can
     * compare it with the new one.
     */
    public void updateUserState() {
        userVip.setVisibility(View.GONE);
        missUser = UserCenter.getCurrentUser();
        if (UserCenter.isLogin()) {
            btnLogin.setVisibility(GONE);
            tvUserName.setVisibility(VISIBLE);
            tvUserid.setVisibility(VISIBLE);
            String taskNum = SharedPreferencesUtil.getInstance().getString("getTaskNum", "0");
            if (SharedPreferencesUtil.getInstance().getString("NewTaskNum","0").equals("8")){
                mwelfNum.setText(taskNum+"/4");
            }else {
                mwelfNum.setText(taskNum+"/12");
            }
            if (!TextUtils.isEmpty(missUser.nickName)) {
                tvUserName.setText(missUser.nickName);
            } else {
                tvUserName.setText("请修改昵称");
            }
            tvUserid.setText("ID:" + missUser.userName);

            MyHuoUrlUtils.getLogin(missUser.phoneNumber, CommonData.channelId, "mobile", new IHttpCallback() {
                @Override
                public void onResponse(Object response) {
                    try {
                        MissUser user = (MissUser) response;
                        // If the old user was VIP (isVip not "0"), a larger expirytime shows the
                        // renewal toast. Otherwise, a new isVip of "1" shows the purchase toast.
                        // For example, old "0" and new "1" counts as a purchase.
                        if (!missUser.isVip.equals("0")) {
                            if ((user.expirytime > missUser.expirytime))
                                ToastUtils.showToast("会员续费成功！");
                        } else if ((user.isVip.equals("1"))) {
                            ToastUtils.showToast("会员购买成功！");
                        }
                        // Coins are compared as parsed ints; for example, "20" becoming "50" shows
                        // the recharge toast. A null or non-numeric value throws, which skips
                        // everything after it in this block.
                        if (Integer.parseInt(missUser.coins) < Integer.parseInt(user.coins)) {
                            ToastUtils.showToast("充值成功！");
                        }
                        // Stores the server user, then reads it back through UserCenter so that
                        // every later line shows the server values.
                        UserCenter.setLoginSucess("phone");
                        UserCenter.changeUser(user);
                        missUser = UserCenter.getCurrentUser();
                        mQuanNum.setText(missUser.tickets);
                        mhuoNum.setText(missUser.coins);
                        if (missUser.paytimes.equals("0")) {
                            minetxt.setText("首充更有福利多多");
                        } else {
                            minetxt.setText("充值更有福利多多");
                        }
                        if (missUser.nickName != null && !missUser.nickName.equals("")) {
                            tvUserName.setText(missUser.nickName);
                        } else {
                            tvUserName.setText("请修改昵称");
                        }
                        tvUserid.setText("ID:" + missUser.userName);
                        ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon,
                                options);
                        if (missUser.isVip.equals("1"))
                            userVip.setVisibility(View.VISIBLE);
                        else {
                            userVip.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // In the logged-out state no request is made; the counters are reset locally and the
            // avatar loads whatever UserCenter.getUserIconUrl returns.
            btnLogin.setVisibility(VISIBLE);
            tvUserName.setVisibility(INVISIBLE);
            tvUserid.setVisibility(INVISIBLE);
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon,
                    options);
            mQuanNum.setText("0");
            mhuoNum.setText("0");
            mwelfNum.setText("0/0");
        }
    }


}

/*
 * A profile tab view that shows the signed-in user's avatar, nickname, ID and VIP badge, and opens
 * the login, settings, profile edit, VIP, rating, about and feedback screens. The constructor
 * inflates the layout and then calls initView, initData and bindListener in that order. initData
 * draws only from the cached user in UserCenter. updateUserState also fetches the user from the
 * server and reports renewals, purchases or top-ups by comparing the old and new values. Returns
 * from activities started for a result, and a "vip_pay" preference checked in onResume, both lead
 * back to updateUserState. Avatars are drawn through a custom circular displayer.
 */
package com.ixverix.read.tabview;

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
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.ixverix.read.R;
import com.ixverix.read.activity.AboutActivity;
import com.ixverix.read.activity.ActionActivity;
import com.ixverix.read.activity.ActionVipActivity;
import com.ixverix.read.activity.HomeActivity;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.activity.MsSettingActivity;
import com.ixverix.read.activity.UserEditActivity;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.utils.ToastUtils;
import com.ixverix.read.view.CustomPopWindow;
import com.ixverix.read.welfare.WelfActivity;

public class NovelMineView extends AbsRelativeLayout
{
    /**
     * Login, profile edit and VIP purchase all share this code, so a RESULT_OK from any of them
     * refreshes the header in onActivityResult.
     */
    private final int LOGIN_REQUEST_CODE=10001;
    private final int LOGINOUT_REQUEST_CODE=10002;
    /**
     * Public, and not used to start anything in this class. onActivityResult still handles it by
     * refreshing the user and switching the home tab to index 0.
     */
    public final int WEIF_REQUEST_CODE=10003;
    private MyClickListener listener=new MyClickListener();
    private LinearLayout mineWalletVip,layoutComment,layoutAbout,layoutFeedback;
    /**
     * Static so the static handleLogic listeners can reach it. Each call to showfisrtloginDialog
     * replaces it, so the buttons dismiss the popup that was created last.
     */
    public static CustomPopWindow popupWindow;
    private ImageView imgUserIcon,userVip;
    private TextView tvUserName;
    private TextView tvUserid;
    private TextView btnLogin;
    private TextView tvEdit;
    /**
     * Cached copy of UserCenter's current user; updateUserState compares it with the server copy
     * to decide which toasts to show.
     */
    private MissUser missUser;
    private DisplayImageOptions options;

    /**
     * Inflation must come before initView because findViewById only finds children once the layout
     * is attached. initView must come before the other two calls because they use the fields it
     * fills. mContext must be an Activity, because several handlers cast it to Activity.
     */
    public NovelMineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_nov_mine;
    }

    @Override
    public void initView() {
        mineWalletVip=(LinearLayout)findViewById(R.id.mine_pay_vip);
        layoutComment=(LinearLayout)findViewById(R.id.mine_comment);
        layoutAbout=(LinearLayout)findViewById(R.id.mine_about);
        layoutFeedback=(LinearLayout)findViewById(R.id.mine_feedback);
        tvUserName= (TextView) findViewById(R.id.tvUserName);
        tvUserid= (TextView) findViewById(R.id.tvUserId);
        btnLogin= (TextView) findViewById(R.id.btn_login);
        imgUserIcon=(ImageView)findViewById(R.id.mine_user_icon);
        userVip=(ImageView)findViewById(R.id.user_vip);
        tvEdit= (TextView) findViewById(R.id.tvEdit);
    }

    @Override
    public void initData() {
        // The default user icon covers the loading, empty-URL and failed cases. ARGB_4444 uses
        // half the memory of ARGB_8888, and Displayer(0) clips the avatar to a circle.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_icon_defulte)
                .showImageForEmptyUri(R.drawable.user_icon_defulte)
                .showImageOnFail(R.drawable.user_icon_defulte)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new Displayer(0)).build();
        // Renders only cached state and makes no network call. In the logged-out branch no avatar
        // is requested, unlike updateUserState.
        missUser=UserCenter.getCurrentUser();
        if(UserCenter.isLogin()){
            visible(tvEdit, tvUserName,tvUserid);
            btnLogin.setVisibility(GONE);
            // With an empty nickname the name line shows a prompt to set one, while the ID line
            // still shows the user name.
            if(!TextUtils.isEmpty(missUser.nickName)){
                tvUserName.setText(missUser.nickName);
                tvUserid.setText("ID:"+missUser.userName);
            }else{
                tvUserName.setText("请修改昵称");
                tvUserid.setText("ID:"+missUser.userName);
            }
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
            // Only the exact string "1" counts as VIP, so a null or any other value hides the
            // badge.
            if("1".equals(missUser.isVip)){
                userVip.setVisibility(View.VISIBLE);
            }else{
                userVip.setVisibility(View.GONE);
            }
        }else {
            tvEdit.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(VISIBLE);
            tvUserName.setVisibility(View.INVISIBLE);
            tvUserid.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void bindListener() {
        btnLogin.setOnClickListener(listener);
        mineWalletVip.setOnClickListener(listener);
        layoutComment.setOnClickListener(listener);
        layoutAbout.setOnClickListener(listener);
        layoutFeedback.setOnClickListener(listener);
        imgUserIcon.setOnClickListener(listener);
        tvEdit.setOnClickListener(listener);
        // Settings is started for a result with LOGINOUT_REQUEST_CODE so that logging out there
        // refreshes this view when it returns RESULT_OK.
        findViewById(R.id.mine_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity=(Activity)mContext;
                Intent intent=new Intent(mContext, MsSettingActivity.class);
                activity.startActivityForResult(intent, LOGINOUT_REQUEST_CODE);
            }
        });

    }

    /**
     * Redraws the header from UserCenter at once, then refreshes the user from the server by phone
     * number, channel and the type "mobile", and redraws again when the response arrives.
     */
    public void updateUserState(){
        missUser=UserCenter.getCurrentUser();
        if(UserCenter.isLogin()){
            visible(tvEdit, tvUserName,tvUserid);
            btnLogin.setVisibility(GONE);
            if(!TextUtils.isEmpty(missUser.nickName)){
                tvUserName.setText(missUser.nickName);
            }else{
                tvUserName.setText("请修改昵称");
            }
            tvUserid.setText("ID:"+missUser.userName);
            MyHuoUrlUtils.getLogin(missUser.phoneNumber, CommonData.channelId, "mobile", new IHttpCallback() {
                @Override
                public void onResponse(Object obj) {
                    try {
                        MissUser user = (MissUser) obj;
                        // Inside the callback, missUser still holds the user from before the
                        // request until it is reassigned below. Example: if the user was already
                        // VIP and expirytime grew, a renewal toast shows. If the old isVip was "0"
                        // and the new one is "1", a purchase toast shows instead.
                        if(!NovelMineView.this.missUser.isVip.equals("0")){
                            if(user.expirytime>missUser.expirytime){
                                ToastUtils.showToast("会员续费成功！");
                            }
                        }else{
                            if(user.isVip.equals("1")){
                                ToastUtils.showToast("会员购买成功！");
                            }
                        }
                        // Coins are compared as numbers. For example, "10" before and "25" after
                        // shows the top-up toast. A non-numeric value throws, and the catch below
                        // then skips the rest of the update.
                        if(Integer.parseInt(missUser.coins)<Integer.parseInt(user.coins)){
                            ToastUtils.showToast("充值成功！");
                        }
                        // The fresh user is stored in UserCenter first and then read back, so the
                        // redraw shows what UserCenter now holds.
                        UserCenter.setLoginSucess("phone");
                        UserCenter.changeUser(user);
                        missUser=UserCenter.getCurrentUser();
                        if(missUser.nickName!=null&&!missUser.nickName.equals("")){
                            tvUserName.setText(missUser.nickName);
                        }else{
                            tvUserName.setText("请修改昵称");
                        }
                        tvUserid.setText("ID:"+missUser.userName);
                        ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
                        if("1".equals(missUser.isVip)){
                            userVip.setVisibility(View.VISIBLE);
                        }else{
                            userVip.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // The new-user popup needs a non-empty "check_info" and a true "firstlogin". Two of
            // its buttons set "firstlogin" to false, so it stops showing after one of those is
            // pressed.
            if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("check_info"))&& Boolean.valueOf(SharedPreferencesUtil.getInstance().getBoolean("firstlogin", false))) {
                showfisrtloginDialog(imgUserIcon,mContext);
            }
        }else {
            tvEdit.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(VISIBLE);
            tvUserName.setVisibility(View.INVISIBLE);
            tvUserid.setVisibility(View.INVISIBLE);
            // Unlike initData, the logged-out branch still loads the icon URL from UserCenter,
            // which lets the default or stub image replace a previous user's avatar.
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
        }
    }
    /**
     * Started for a result with LOGIN_REQUEST_CODE so a successful login refreshes the header
     * through onActivityResult.
     */
    protected void login() {
        Intent intent = new Intent(mContext, MsLoginActivity.class);
        Activity activity=(Activity)mContext;
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void onResume(){
        // The flag is set back to "end" before updateUserState runs, so a single "start" causes
        // only one refresh across later resumes.
        if("start".equals(SharedPreferencesUtil.getInstance().getString("vip_pay"))){
            SharedPreferencesUtil.getInstance().putString("vip_pay", "end");
            updateUserState();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results other than RESULT_OK, such as a cancelled login, change nothing.
        if((requestCode==LOGIN_REQUEST_CODE||requestCode==LOGINOUT_REQUEST_CODE||requestCode==WEIF_REQUEST_CODE)
                &&resultCode == Activity.RESULT_OK){
            updateUserState();
        }
        // Only the welfare request code also switches the home tab. It does so only when
        // HomeActivity's static instance and its tab view exist.
        if(requestCode==WEIF_REQUEST_CODE&&resultCode == Activity.RESULT_OK
                &&HomeActivity._instance!=null&&HomeActivity._instance.tabView!=null){
            HomeActivity._instance.tabView.setIndex(0);
        }
    }


    /**
     * 新用户弹窗
     * @param view
     */
    public static void showfisrtloginDialog(View view, Context context) {
        // Static and driven only by its arguments, so it can be called without this view. The
        // popup fills the screen and is centred on the anchor view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_first_login_pop, null);
        handleLogic(contentView,context);
        popupWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .size(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)//显示大小
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private static void handleLogic(View contentView, final Context mctx){
        ImageView signButton = (ImageView)contentView.findViewById(R.id.pop_sign_btn);
        ImageView moreButton = (ImageView)contentView.findViewById(R.id.btn_new_more);
        ImageView otherButton = (ImageView)contentView.findViewById(R.id.btn_new_other);

        // The sign button only dismisses the popup and leaves "firstlogin" true, so the popup can
        // appear again on the next updateUserState.
        signButton.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popupWindow.dismiss();
            }
        });

        otherButton.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // "firstlogin" is cleared before the welfare screen opens, so the popup is not
                // offered again.
                SharedPreferencesUtil.getInstance().putBoolean("firstlogin", false);
                Intent intent = new Intent(mctx, WelfActivity.class);
                mctx.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        moreButton.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SharedPreferencesUtil.getInstance().putBoolean("firstlogin", false);
                Intent intent = new Intent(mctx, ActionActivity.class);
                mctx.startActivity(intent);
                popupWindow.dismiss();
            }
        });

    }
    /**
     * A single listener serves several views and tells them apart by comparing identity with the
     * fields. The avatar, edit link and VIP entry send logged-out users to login instead.
     */
    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if(v==imgUserIcon||v==tvEdit){
                if(UserCenter.isLogin()){
                    Intent intent=new Intent(mContext, UserEditActivity.class);
                    Activity activity=(Activity)mContext;
                    // Profile edit reuses LOGIN_REQUEST_CODE so that changes to the nickname or
                    // avatar are redrawn on return.
                    activity.startActivityForResult(intent,LOGIN_REQUEST_CODE);
                }else{
                        login();
                }
            }else if(v==btnLogin){
                login();
            }else if(v==mineWalletVip){
                if (UserCenter.isLogin()) {
                    Intent intent = new Intent(mContext, ActionVipActivity.class);
                    Activity activity=(Activity)mContext;
                    activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
                } else {
                    login();
                }
            }else if(v==layoutComment){
                BookUtil.appPraise(mContext);
            }else if(v==layoutAbout){
                Intent intent=new Intent(mContext, AboutActivity.class);
                mContext.startActivity(intent);
            }else if(v==layoutFeedback){
                // Opens the default feedback thread and then sets its contact to a label built
                // from CommonData.APP_NAME, so each message names the app it came from.
                FeedbackAgent agent = new FeedbackAgent(mContext);
                agent.startDefaultThreadActivity();
                String contact = "来自"+ CommonData.APP_NAME+"端";
                agent.getDefaultThread().setContact(contact);
            }
        }
    }

    /**
     * Ignores the corner radius passed to the superclass and wraps every loaded bitmap in a
     * CircleDrawable instead, passing the margin it inherits.
     */
    private class Displayer extends RoundedBitmapDisplayer {
        public Displayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
        }

        public class CircleDrawable extends Drawable {

            /**
             * Always 0, whatever inset is passed in, so the drawn area always fills the drawable's
             * bounds.
             */
            private final int margin;
            private final BitmapShader bitmapShader;
            private RectF mBitmapRect;
            private final RectF mRect = new RectF();
            private final Paint paint;

            public CircleDrawable(Bitmap bitmap, int borderInset) {
                margin = 0;
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // The source rectangle is the bitmap shrunk by the inset on every side. For
                // example, a 100×100 bitmap with inset 5 gives (5,5)–(95,95).
                mBitmapRect = new RectF(borderInset, borderInset, bitmap.getWidth() - borderInset,
                        bitmap.getHeight() - borderInset);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

                Matrix shaderMatrix = new Matrix();
                // FILL stretches each axis on its own. For example, a 200×100 bitmap into 80×80
                // bounds scales x by 0.4 and y by 0.8, so the image is distorted rather than
                // cropped.
                shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
                bitmapShader.setLocalMatrix(shaderMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                // Corner radii of half the width and half the height turn the rectangle into an
                // oval, which is a circle when the bounds are square. For example, 100×100 bounds
                // give a radius of 50.
                canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2, paint);
            }

            @Override
            public int getOpacity() {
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
/***********
 * 加入QQ群
 */
    public boolean joinQQGroup(String key) {
        // The group key is appended to a fixed deep-link URI. If no installed app can handle it,
        // startActivity throws, the exception is caught, and the method returns false.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

}

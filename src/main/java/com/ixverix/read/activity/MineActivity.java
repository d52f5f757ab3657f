/*
 * Shows the user's profile screen and refreshes it as the account changes. initHolder binds the
 * views and shows the VIP purchase row only when CommonData.ALIPAY_SUPPORT is set. initData builds
 * the avatar image options and fills the header once from UserCenter, and bindListener routes taps
 * through one shared click listener. Screens started for a result report back through
 * onActivityResult, as does a payment flag checked in onResume; both call updateUserState, which
 * refreshes from UserCenter and then from the server. Avatars are drawn as circles by a custom
 * displayer, and a static popup offers first-login shortcuts.
 */
package com.ixverix.read.activity;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.quavatra.base.activity.BaseNoSwipActivity;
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
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.utils.ToastUtils;
import com.ixverix.read.view.CustomPopWindow;
import com.ixverix.read.welfare.WelfActivity;

public class MineActivity extends BaseNoSwipActivity {
    /**
     * Cached current user; updateUserState compares it with the server's copy to detect renewals,
     * purchases and top-ups before replacing it.
     */
    private MissUser missUser;
    private TextView tvEdit, tvUserName, tvUserid;
    private ImageView imgUserIcon;
    private ImageView userVip;
    private TextView btnLogin;
    private LinearLayout mineWalletVip;
    private LinearLayout layoutComment;
    private LinearLayout layoutAbout;
    private LinearLayout layoutFeedback;
    private MyClickListener listener = new MyClickListener();
    private DisplayImageOptions options;
    /**
     * A RESULT_OK return under any of these three codes makes onActivityResult refresh the header;
     * the profile-edit and VIP screens also reuse LOGIN_REQUEST_CODE.
     */
    private final int LOGIN_REQUEST_CODE = 10001;
    private final int LOGINOUT_REQUEST_CODE = 10002;
    public final int WEIF_REQUEST_CODE = 10003;
    /**
     * Static so the static click handlers in handleLogic can dismiss it; each showfisrtloginDialog
     * call replaces it with the new window.
     */
    public static CustomPopWindow popupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.frag_nov_mine;
    }

    @Override
    public void initHolder() {
        // The back arrow closes this screen directly rather than going through onBackPressed.
        findViewById(R.id.imgBack).setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        mineWalletVip = findViewById(R.id.mine_pay_vip);
        layoutComment = findViewById(R.id.mine_comment);
        layoutAbout = findViewById(R.id.mine_about);
        layoutFeedback = findViewById(R.id.mine_feedback);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserid = findViewById(R.id.tvUserId);
        btnLogin = findViewById(R.id.btn_login);
        imgUserIcon = findViewById(R.id.mine_user_icon);
        userVip = findViewById(R.id.user_vip);
        tvEdit = findViewById(R.id.tvEdit);
        // GONE rather than INVISIBLE, so the hidden VIP row takes no space in the layout.
        if (CommonData.ALIPAY_SUPPORT) {
            mineWalletVip.setVisibility(View.VISIBLE);
        } else {
            mineWalletVip.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The default user icon is shown while loading, for an empty URI and on failure;
        // Displayer(0) ignores the corner radius and draws a full circle instead.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_icon_defulte)
                .showImageForEmptyUri(R.drawable.user_icon_defulte)
                .showImageOnFail(R.drawable.user_icon_defulte)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new Displayer(0))
                .build();
        missUser = UserCenter.getCurrentUser();
        // Logged in: show the edit link, name and ID and hide the login button; an empty nickname
        // falls back to a prompt asking the user to change it. Unlike updateUserState, no server
        // request is made here.
        if (UserCenter.isLogin()) {
            visible(tvEdit,tvUserName, tvUserid);
            btnLogin.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(missUser.nickName)) {
                tvUserName.setText(missUser.nickName);
                tvUserid.setText("ID:" + missUser.userName);
            } else {
                tvUserName.setText("请修改昵称");
                tvUserid.setText("ID:"+missUser.userName);
            }
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
            // The badge shows only for the exact string "1"; any other value, null included, hides
            // it.
            if ("1".equals(missUser.isVip)){
                userVip.setVisibility(View.VISIBLE);
            }else {
                userVip.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE keeps the header layout in place; the avatar is still loaded, so the
            // options' default icon appears.
            tvEdit.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.INVISIBLE);
            tvUserid.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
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
        // Settings is started with LOGINOUT_REQUEST_CODE, so a RESULT_OK return from it refreshes
        // the header.
        findViewById(R.id.mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).startActivityForResult(new Intent(mContext,MsSettingActivity.class),LOGINOUT_REQUEST_CODE);
            }
        });
    }

    /**
     * Updates the views from the locally cached user first, then requests the account by phone
     * number and channel. The callback compares the old and new copies, shows toasts for changes,
     * and stores the new copy. Finally it may open the first-login popup, independently of the
     * request.
     */
    public void updateUserState() {
        missUser = UserCenter.getCurrentUser();
        if (UserCenter.isLogin()) {
            visible(tvEdit,tvUserName, tvUserid);
            btnLogin.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(missUser.nickName)) {
                tvUserName.setText(missUser.nickName);
            } else {
                tvUserName.setText("请修改昵称");
            }
            tvUserid.setText("ID:" + missUser.userName);
            MyHuoUrlUtils.getLogin(missUser.phoneNumber,CommonData.channelId,"mobile",new IHttpCallback() {
                @Override
                public void onResponse(Object response) {
                    try {
                        MissUser user = (MissUser) response;
                        // If the old copy was already VIP (isVip not "0"), a later expirytime
                        // means a renewal: stored 1000 and server 2000 gives the renewal toast.
                        // Otherwise a switch to "1" means a new purchase.
                        if (!missUser.isVip.equals("0")) {
                            if (user.expirytime > missUser.expirytime) {
                                ToastUtils.showToast("会员续费成功！");
                            }
                        } else {
                            if (user.isVip.equals("1")) {
                                ToastUtils.showToast("会员购买成功！");
                            }
                        }
                        // Coins are strings parsed as ints: "50" rising to "150" shows the
                        // recharge toast. A non-numeric value throws, skipping every step below.
                        if (Integer.parseInt(missUser.coins) < Integer.parseInt(user.coins)) {
                            ToastUtils.showToast("充值成功！");
                        }
                        // UserCenter is updated and re-read, so missUser becomes the baseline for
                        // the next comparison.
                        UserCenter.setLoginSucess("phone");
                        UserCenter.changeUser(user);
                        missUser = UserCenter.getCurrentUser();
                        // Same fallback as initData: null or empty nicknames show the prompt text.
                        if (missUser.nickName!=null&&!missUser.nickName.equals("")){
                            tvUserName.setText(missUser.nickName);
                        }else {
                            tvUserName.setText("请修改昵称");
                        }
                        tvUserid.setText("ID:" + missUser.userName);
                        ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
                        if (missUser.isVip.equals("1")){
                            userVip.setVisibility(View.VISIBLE);
                        }else {
                            userVip.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The popup opens only when "check_info" is non-empty and "firstlogin" is true. The
            // two shortcut buttons clear "firstlogin", but the close button does not.
            if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("check_info"))&&(Boolean.valueOf(SharedPreferencesUtil.getInstance().getBoolean("firstlogin",false)))){
                showfisrtloginDialog(imgUserIcon,mContext);
            }
        } else {
            tvEdit.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.INVISIBLE);
            tvUserid.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imgUserIcon, options);
        }
    }

    /**
     * 登录
     */
    protected void login() {
        // The cast requires mContext to be an Activity; the login screen's result returns to
        // onActivityResult under LOGIN_REQUEST_CODE.
        Intent intent = new Intent(mContext, MsLoginActivity.class);
        ((Activity) mContext).startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A "vip_pay" value of "start" triggers one refresh. "end" is written first, so later
        // resumes skip the refresh until "start" is stored again.
        if ("start".equals(SharedPreferencesUtil.getInstance().getString("vip_pay"))) {
            SharedPreferencesUtil.getInstance().putString("vip_pay","end");
            updateUserState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed returns leave the header as it was.
        if ((requestCode == LOGIN_REQUEST_CODE || requestCode == LOGINOUT_REQUEST_CODE || requestCode == WEIF_REQUEST_CODE) && resultCode == RESULT_OK) {
            updateUserState();
        }
    }

    /**
     * One listener for all profile views, dispatching by view identity. Editing the profile and
     * buying VIP need a login, so logged-out taps on those open the login screen.
     */
    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgUserIcon || v == tvEdit) {
                if (UserCenter.isLogin()) {
                    Intent intent = new Intent(mContext, UserEditActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                } else {
                    login();
                }
            } else if (v == btnLogin) {
                login();
            }
            else if (v == mineWalletVip) {
                if (UserCenter.isLogin()) {
                    Intent intent = new Intent(mContext, ActionVipActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, LOGIN_REQUEST_CODE);
                } else {
                    login();
                }
            } else if (v == layoutComment) {
                BookUtil.appPraise(mContext);
            } else if (v == layoutAbout) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                mContext.startActivity(intent);
            } else if (v == layoutFeedback) {
                // Opens the default feedback thread, then sets its contact to a text built from
                // CommonData.APP_NAME.
                FeedbackAgent agent = new FeedbackAgent(mContext);
                agent.startDefaultThreadActivity();

                String string = "来自" + CommonData.APP_NAME + "端";
                agent.getDefaultThread().setContact(string);


            }
        }
    }

    /**
     * Ignores the rounded-corner drawing of its parent and wraps each loaded bitmap in a
     * CircleDrawable, passing the inherited margin field.
     */
    private class Displayer extends RoundedBitmapDisplayer {

        public Displayer(int cornerRadius) {
            super(cornerRadius);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
        }

        /**
         * Paints the bitmap through a clamped shader scaled to fill the drawable's bounds, clipped
         * to an oval.
         */
        public class CircleDrawable extends Drawable {

            private RectF mBitmapRect;
            private final RectF mRect = new RectF();
            private final BitmapShader bitmapShader;
            private final int margin;
            private final Paint paint;

            public CircleDrawable(Bitmap bitmap, int margin) {
                this.margin = 0;
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                // Source rectangle of the bitmap inset by the constructor's margin argument: a
                // 100x100 bitmap with margin 0 gives (0,0,100,100).
                mBitmapRect = new RectF(margin, margin, bitmap.getWidth()
                        - margin, bitmap.getHeight() - margin);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                // mRect uses only the bounds' width and height, so it is relative to the bounds'
                // origin. FILL maps the bitmap onto it unevenly: a 100x100 bitmap in 200x150
                // bounds scales 2x across and 1.5x down.
                mRect.set(margin, margin, bounds.width() - margin,
                        bounds.height() - margin);
                Matrix shaderMatrix = new Matrix();
                shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
                bitmapShader.setLocalMatrix(shaderMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                // Radii of half the width and half the height turn the rounded rect into an
                // ellipse, which is a circle when the bounds are square.
                canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2, paint);
            }

            @Override
            public int getOpacity() {
                // The area outside the oval is left transparent, so the drawable cannot report
                // itself as opaque.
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
     * Inflates the popup and wires its buttons before the window exists. The handlers read
     * popupWindow only when tapped, by which time it holds this full-screen window, centered on
     * the parent's window.
     */
    public static void showfisrtloginDialog(View parent, Context mctx) {
        View popView = LayoutInflater.from(mctx).inflate(R.layout.view_first_login_pop, null);
        handleLogic(popView,mctx);
        popupWindow = new CustomPopWindow.PopupWindowBuilder(mctx)
                .setView(popView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                .create().showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    /**
     * The close button only dismisses the popup. The other two buttons clear "firstlogin", open
     * WelfActivity or ActionActivity, then dismiss.
     */
    private static void handleLogic(View contentView, final Context mctx){
        ImageView popSignBtn = contentView.findViewById(R.id.pop_sign_btn);
        ImageView btnNewMore = contentView.findViewById(R.id.btn_new_more);
        ImageView btnNewOther = contentView.findViewById(R.id.btn_new_other);
        popSignBtn.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popupWindow.dismiss();
            }
        });
        btnNewOther.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SharedPreferencesUtil.getInstance().putBoolean("firstlogin",false);
                Intent intent = new Intent(mctx, WelfActivity.class);
                mctx.startActivity(intent);
                popupWindow.dismiss();
            }
        });
        btnNewMore.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SharedPreferencesUtil.getInstance().putBoolean("firstlogin",false);
                Intent intent = new Intent(mctx, ActionActivity.class);
                mctx.startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Appends key to a fixed deep-link URI. It returns true once startActivity succeeds, and false
     * when startActivity throws, for example when no installed app handles the URI.
     */
    public boolean joinQQGroup(String key) {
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

/*
 * Lets the signed-in user edit their profile (nickname, sex, birthday, city) and replace their
 * avatar. initData copies the cached user from UserCenter into the form. The sex popup, date
 * picker and city picker each write their choice back into a TextView. Each one closes the others
 * and hides the keyboard before it opens, so only one is on screen at a time. Save reads the
 * TextViews back and sends them to the server, updating UserCenter only on a "success!" reply. The
 * avatar goes through a request-code chain in onActivityResult: pick or capture, then crop (code
 * 2), then save, upload and report the new URL.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.utils.QiNiuUtils;
import com.ixverix.read.view.CustomPopWindow;
import com.ixverix.read.view.datepicker.OnPickerSelectListener;
import com.ixverix.read.view.datepicker.UICityPicker;
import com.ixverix.read.view.datepicker.UIDatePicker;

import java.io.File;

public class UserEditActivity extends BaseNoSwipActivity {
    private TextView textbtn;
    private TextView sex;
    private TextView birth;
    private LinearLayout citylay;
    private LinearLayout sexlay;
    private LinearLayout datalay;
    private ImageView imguserphoto;
    private EditText nick;
    private TextView city;
    private RelativeLayout layoutProgress;
    /**
     * Cached profile from UserCenter; the same instance is mutated after successful server edits
     * and handed back through UserCenter.changeUser.
     */
    private MissUser user;
    /**
     * Sex popup; rebuilt on every tap of sexlay, and read by the popup's buttons and by the two
     * pickers so they can dismiss it.
     */
    private CustomPopWindow listPop;

    /**
     * Created lazily on first use and reused afterwards, so its listener is attached once.
     */
    private UIDatePicker picker;
    /**
     * Lazily created like picker; the other pickers dismiss it when they open.
     */
    private UICityPicker pickercity;
    private CustomPopWindow listcityPop;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_edit;
    }

    @Override
    protected void initHolder() {
        imguserphoto= (ImageView) findViewById(R.id.img_photo);
        textbtn= (TextView) findViewById(R.id.imgSave);
        nick= (EditText) findViewById(R.id.nickename);
        sex= (TextView) findViewById(R.id.sex);
        birth= (TextView) findViewById(R.id.birth);
        city= (TextView) findViewById(R.id.city);
        sexlay= (LinearLayout) findViewById(R.id.sex_lay);
        citylay= (LinearLayout) findViewById(R.id.city_lay);
        datalay= (LinearLayout) findViewById(R.id.data_lay);
        layoutProgress= (RelativeLayout) findViewById(R.id.layoutProgress);

    }

    @Override
    protected void initData() {
        // Assumes a current user exists; the field is dereferenced below without a null check.
        user= UserCenter.getCurrentUser();
        ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(),imguserphoto);
        // The form is filled only when all four fields are present; if any is empty or the
        // placeholder "未填写", the layout's defaults stay.
        if (getNStr(user.nickName,user.sex,user.birthday,user.city)){
            nick.setText(user.nickName);
            // Stored sex "0" is shown as "男" and any other value as "女", the inverse of the
            // mapping used on save.
            if (user.sex.equals("0"))
                sex.setText("男");
            else sex.setText("女");
            birth.setText(user.birthday);
            city.setText(user.city);
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sexlay.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Closing the other two pickers and the keyboard first keeps the popup from
                // stacking on top of them.
                if (pickercity!=null)
                    pickercity.dismiss();
                if (picker!=null)
                    picker.dismiss();
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // A fresh popup view is inflated each time, so handleLogic must wire its buttons
                // before the window is shown.
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_sex_pop, null);
                handleLogic(contentView);
                listPop = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(contentView)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .create()
                        .showAtLocation(sexlay, Gravity.CENTER, 0, 0);

            }
        });
        citylay.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                handleLogicCity();
            }
        });
        datalay.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showWheelView();
            }
        });
        imguserphoto.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                    // WriteDiaryPicHelper starts the picker; its result comes back through
                    // onActivityResult.
                    WriteDiaryPicHelper.openPic(UserEditActivity.this );
            }
        });
        textbtn.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Values are read from the TextViews, not from user, so unsaved picker choices are
                // included.
                final String nickstr= nick.getText().toString();
                final String birthstr=birth.getText().toString();
                final String citystr=city.getText().toString();
                final String sexStr=sex.getText().toString();
                // All four must be non-empty and not the placeholder; otherwise a toast asks the
                // user to complete the profile and nothing is sent.
                if (getNStr(nickstr,birthstr,citystr,sexStr)) {
                    // "男" becomes 0 and anything else 1, matching how initData maps "0" back to
                    // "男".
                    final int sexint=sexStr.equals("男")?0:1;
                    // The first argument is passed as an empty string; the reply arrives through
                    // the callback.
                    MyHuoUrlUtils.editUserInfo("",user.userName, nickstr, sexint, birthstr, citystr, new IHttpCallback() {
                        @Override
                        public void onResponse(Object o) {
                            // Only the exact reply text "success!" counts; any other reply leaves
                            // the screen open and the cached user unchanged.
                            if (o.toString().equals("success!")){
                            user.nickName=nickstr;
                            user.city=citystr;
                            user.birthday=birthstr;
                            user.sex=sexint+"";
                            // Sex is stored as its string form, for example 0 becomes "0", so
                            // initData can compare it with "0" on the next visit.
                            UserCenter.changeUser(user);
                            // RESULT_OK tells the caller the profile changed before the activity
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                            }
                        }
                    });
                }else
                    ToastTool.showToast("请完善所有个人资料！");
            }
        });
        nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor to the end of the nickname on each tap.
                nick.setSelection(nick.getText().length());
            }
        });

    }

    /**
     * Form-completeness check: true only when at least one argument is given and none is null,
     * empty (TextUtils.isEmpty) or equal to the placeholder "未填写".
     */
    private boolean getNStr(String...st){
        if (st!=null&&st.length>0){
            for (String str:st){
                if (TextUtils.isEmpty(str))
                    return false;
                // The placeholder shown for an unset field counts as missing, just like an empty
                // string.
                if (str.equals("未填写"))
                    return false;
            }
            return true;
        }
        else
            return false;
    }

    /**
     * Opens the birthday picker after hiding the keyboard and closing the sex popup and city
     * picker.
     */
    private void showWheelView(){
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (listPop!=null)
            listPop.dismiss();
        if (pickercity!=null)
            pickercity.dismiss();
        // The listener is attached only when the picker is created, so later calls just show the
        // same instance.
        if (picker==null) {
            picker = new UIDatePicker(this);
            picker.setOnPickerSelectListener(new OnPickerSelectListener() {
                @Override
                public void onSelect(View view, int position) {
                    // The chosen date is joined with hyphens in year-month-day order and written
                    // straight to the birth field; save sends that text unchanged.
                    String res=""+picker.getYear()+"-"+picker.getMonth()+"-"+picker.getDay();
                    birth.setText(res);
                }
            });
        }
        picker.show();

    }

    /**
     * Opens the city picker; same sequence as showWheelView, but it closes the date picker instead
     * of the city picker.
     */
    private void handleLogicCity() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (listPop!=null)
            listPop.dismiss();
        if (picker!=null)
            picker.dismiss();
        if (pickercity==null) {
            pickercity = new UICityPicker(this);
            pickercity.setOnPickerSelectListener(new OnPickerSelectListener() {
                @Override
                public void onSelect(View view, int position) {
                    // The city text is getYear and getMonth joined by a hyphen, and it is saved to
                    // the server as is.
                    String res=""+pickercity.getYear()+"-"+pickercity.getMonth();
                    city.setText(res);
                }
            });
        }
        pickercity.show();
    }

    /**
     * Wires the three buttons of a freshly inflated sex popup; listPop is assigned after this call
     * returns, but the buttons can only be tapped once the popup is showing, so listPop is set by
     * then.
     */
    private void handleLogic(View view){

        TextView wo= (TextView) view.findViewById(R.id.sex_wo);
        TextView man= (TextView) view.findViewById(R.id.sex_man);
        TextView next= (TextView) view.findViewById(R.id.sex_next);
        man.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                sex.setText("男");
                // The first two buttons set sex and close the popup; the third only closes it,
                // leaving the previous value.
                listPop.dismiss();
            }
        });
        wo.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                sex.setText("女");
                listPop.dismiss();
            }
        });
        next.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                listPop.dismiss();
            }
        });
    }
    /**
     * 打开系统裁剪界面，裁剪结果写入 WriteDiaryPicHelper.outputUri
     * @param activity
     * @param uri
     */
    public static void startPhotoZoom(Activity activity, Uri uri

    ) {
        // A null source image stops here with a toast, so no crop request is started.
        if(uri == null){
            ToastTool.showToast("错误的图片地址");
            return;
        }
        // Makes sure the directory for the crop output exists, because the crop activity writes
        // outTemp.jpg into it.
        File mfile=new File(WriteDiaryPicHelper.PIC_PATH);
        if (!mfile.exists())
            mfile.mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On N and above the content URI is passed as is with a read-grant flag; on KITKAT to M it
        // is resolved to a file path and sent as a file URI; older versions pass it unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            intent.setDataAndType(uri,"image/*");
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String path= WriteDiaryPicHelper.getPath(activity,uri);
                intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            }
            else{
                intent.setDataAndType(uri, "image/*");
            }
        }
        //下面这个crop=true是设置在开启的图片裁剪页面是可以设置比例的那里显示
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // A 1:1 aspect ratio with a 200×200 output gives a square avatar.
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        // With return-data false the cropped image is not returned in the result intent; it is
        // read back from outputUri instead.
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);



        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // outputUri is stored in a static field so onActivityResult can find the cropped file
        // after the crop activity returns.
        WriteDiaryPicHelper.outputUri = Uri.fromFile( new File(WriteDiaryPicHelper.PIC_PATH+"outTemp.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WriteDiaryPicHelper.outputUri);
        // Request code 2 routes the result to the crop branch of onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form a chain: 0, 1 and 3 lead to cropping, and 2 handles the cropped
        // result.
        switch (requestCode) {
            // Codes 0 and 3 carry the chosen image in the result intent's data.
            case 0:
            case 3:
                if (resultCode != RESULT_CANCELED) {
                    startPhotoZoom(this,data.getData());
                }
                break;
            // Code 1 has no usable data URI, so it uses the one WriteDiaryPicHelper stored in
            // imageUri.
            case 1:
                if (resultCode != RESULT_CANCELED) {
                    Uri uri=WriteDiaryPicHelper.imageUri;
                    startPhotoZoom(UserEditActivity.this,uri);

                }
                break;
            // Only RESULT_OK proceeds; a cancelled crop leaves the avatar unchanged.
            case 2://截图界面返回
                if (resultCode == RESULT_OK) {
                    Bitmap bit=null;
                    try {
                        // Reads back the file the crop activity wrote to outputUri; on failure the
                        // error message is shown as a toast and nothing is uploaded.
                        bit=MediaStore.Images.Media.getBitmap(this.getContentResolver(), WriteDiaryPicHelper.outputUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastTool.showToast("错误："+e.getMessage());
                        return;
                    }
                    // A null path means the bitmap could not be saved; the flow stops before any
                    // upload.
                    String path=WriteDiaryPicHelper.saveBitmap(bit);
                    if (path==null){
                        ToastTool.showToast("图片保存失败");
                        return;
                    }
                    // The new image is shown locally before the server confirms it.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    imguserphoto.setImageBitmap(bitmap);
                    // upUserPhoto returns the key that is appended to the photo base URL; the
                    // upload runs here on the calling thread, before the profile request.
                    final String photourl= "http://photos.example/" +QiNiuUtils.upUserPhoto(user.userName,path);
                    MyHuoUrlUtils.editUserPhoto(user.userName,photourl, new IHttpCallback() {
                        @Override
                        public void onResponse(Object o) {
                            // On "success!" the cached user gets the new photo URL and the
                            // progress layout is hidden; any other reply changes nothing.
                            if (o.toString().equals("success!")){
                                user.photo=photourl;
                                UserCenter.changeUser(user);
                                gone(layoutProgress);
                            }
                        }
                    });
                }
                break;
        }
    }


}

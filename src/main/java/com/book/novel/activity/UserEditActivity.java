/*
 * Lets the user edit their profile: nickname, sex, birthday, city and photo, starting from the
 * current user that UserCenter provides. The sex popup, city picker and date picker each close the
 * other two and hide the keyboard when opened, so at most one is showing at a time. Saving
 * requires every field to pass getNStr; only a reply of "success!" copies the values into the
 * user, stores them through UserCenter, sets RESULT_OK and closes the screen. The photo is picked
 * from the gallery, resolved to a file path, uploaded, and its address is sent to the server, with
 * a progress view shown in the meantime.
 */
package com.book.novel.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import com.book.novel.R;
import com.book.novel.common.UserCenter;
import com.book.novel.model.MissUser;
import com.book.novel.utils.MyHuoUrlUtils;
import com.book.novel.utils.QiNiuUtils;
import com.book.novel.view.CustomPopWindow;
import com.book.novel.view.datepicker.OnPickerSelectListener;
import com.book.novel.view.datepicker.UICityPicker;
import com.book.novel.view.datepicker.UIDatePicker;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserEditActivity extends BaseNoSwipActivity {


    private ImageView imguserphoto;
    private TextView textbtn;
    private EditText nick;
    private TextView sex;
    private TextView birth;
    /**
     * Sex popup; it is rebuilt on each open, and the handlers in handleLogic read this field when
     * clicked, so it is set by then.
     */
    private CustomPopWindow listPop;
    private TextView city;
    private LinearLayout sexlay;
    private LinearLayout citylay;
    private LinearLayout datalay;
    private CustomPopWindow listcityPop;
    private RelativeLayout layoutProgress;
    /**
     * Current user from UserCenter; edits are copied into it only after a successful server reply.
     */
    private MissUser user;

    /**
     * Date and city pickers are created on first use and reused afterwards, so each listener is
     * attached only once.
     */
    private UIDatePicker picker;
    private UICityPicker pickercity;

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private String picturePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_edit;
    }

    @Override
    protected void initView() {

        imguserphoto = (ImageView) findViewById(R.id.img_photo);
        textbtn = (TextView) findViewById(R.id.imgSave);
        nick = (EditText) findViewById(R.id.nickename);
        sex = (TextView) findViewById(R.id.sex);
        birth = (TextView) findViewById(R.id.birth);
        city = (TextView) findViewById(R.id.city);
        sexlay = (LinearLayout) findViewById(R.id.sex_lay);
        citylay = (LinearLayout) findViewById(R.id.city_lay);
        datalay = (LinearLayout) findViewById(R.id.data_lay);
        layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);
    }

    @Override
    protected void initData() {
        user = UserCenter.getCurrentUser();
        ImageLoader.getInstance().displayImage(UserCenter.getUserIconUrl(), imguserphoto);
        // Fields are filled only when all four stored values are present and none is "未填写";
        // otherwise the layout's defaults stay.
        if(getNStr(user.nickName, user.sex, user.birthday, user.city)) {
            nick.setText(user.nickName);
            // Only "0" is shown as 男; any other value, including "1", is shown as 女.
            if (user.sex.equals("0")) {
                sex.setText("男");
            } else {
                sex.setText("女");
            }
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
                if (pickercity != null) {
                    pickercity.dismiss();
                }
                if (picker != null) {
                    picker.dismiss();
                }
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The option handlers are attached before the popup is built and shown full
                // screen, centred over the sex row.
                View popView = LayoutInflater.from(mContext).inflate(R.layout.user_sex_pop, null);
                handleLogic(popView);
                listPop = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(popView)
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
            public void onNoDoubleClick(View v) {
                //选取图片方法
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        textbtn.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final String nickName = nick.getText().toString();
                final String birthday = birth.getText().toString();
                final String cityName = city.getText().toString();
                final String sexStr = sex.getText().toString();
                // The argument order differs from initData, but getNStr needs all of them to pass,
                // so the order does not matter.
                if(getNStr(nickName, birthday, cityName, sexStr)) {
                    final int sexai;
                    final String sexaistr;
                    // The label maps to 0 for 男 and 1 for anything else; the int goes to the
                    // server and the string form is kept for the local user.
                    if (sexStr.equals("男")) {
                        sexai = 0;
                        sexaistr = "0";
                    } else {
                        sexai = 1;
                        sexaistr = "1";
                    }
                    MyHuoUrlUtils.editUserInfo(user.userName, nickName, sexai, birthday, cityName, new IHttpCallback() {
                        @Override
                        public void onResponse(Object result) {
                            // Any other reply leaves the screen open and the user unchanged, with
                            // no message shown.
                            if (result.toString().equals("success!")) {
                                user.nickName = nickName;
                                user.city = cityName;
                                user.birthday = birthday;
                                user.sex = sexaistr;
                                UserCenter.changeUser(user);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                } else {
                    ToastTool.showToast("请完善所有个人资料！");
                }
            }
        });
        nick.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Moves the caret to the end of the nickname on each tap.
                nick.setSelection(nick.getText().length());
            }
        });
    }

    /**
     * Returns true only when at least one value is given and every value is non-empty and not
     * "未填写"; for example ("a", "未填写") or no arguments at all give false.
     */
    private boolean getNStr(String... strs) {
        if(strs != null && strs.length > 0) {
            for (String str : strs) {
                if(!TextUtils.isEmpty(str)) {
                    if(str.equals("未填写")) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Wires the popup options: 男 and 女 set the label and close the popup, and the third option
     * only closes it.
     */
    private void handleLogic(View popView) {
        TextView sexW = (TextView) popView.findViewById(R.id.sex_wo);
        TextView sexM = (TextView) popView.findViewById(R.id.sex_man);
        TextView sextro = (TextView) popView.findViewById(R.id.sex_next);
        sexM.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sex.setText("男");
                listPop.dismiss();
            }
        });

        sexW.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sex.setText("女");
                listPop.dismiss();
            }
        });
        sextro.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                listPop.dismiss();
            }
        });
    }

    private void handleLogicCity() {
        // Hides the keyboard and closes the sex popup and the date picker before showing the city
        // picker.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (listPop != null) {
            listPop.dismiss();
        }
        if (picker != null) {
            picker.dismiss();
        }
        if (pickercity == null) {
            pickercity = new UICityPicker(this);
            pickercity.setOnPickerSelectListener(new OnPickerSelectListener() {
                @Override
                public void onSelect(View v, int which) {
                    // The city text is the picker's getYear and getMonth values joined with "-".
                    String text = pickercity.getYear()+"-"+pickercity.getMonth();
                    city.setText(text);
                }
            });
        }
        pickercity.show();
    }

    private void showWheelView() {
        // Hides the keyboard and closes the sex popup and the city picker before showing the date
        // picker.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (listPop != null) {
            listPop.dismiss();
        }
        if (pickercity != null) {
            pickercity.dismiss();
        }
        if (picker == null) {
            picker = new UIDatePicker(this);
            picker.setOnPickerSelectListener(new OnPickerSelectListener() {
                @Override
                public void onSelect(View v, int which) {
                    // The birthday text is the picker's year, month and day values joined with
                    // "-", and it is later sent to the server as it is.
                    String text = picker.getYear()+"-"+picker.getMonth()+"-"+picker.getDay();
                    birth.setText(text);
                }
            });
        }
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful gallery pick that returns data; a cancelled pick does nothing.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            showViews(layoutProgress);
            Uri selectedImage = data.getData();
            // The DATA column of the picked content row gives the image's file path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            // The picked image is shown right away, before the server confirms the change.
            imguserphoto.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            // The stored photo address is a fixed base address followed by the value upUserPhoto
            // returns for this user and file.
            final String photoUrl = "http://book.example/" + QiNiuUtils.upUserPhoto(user.userName,picturePath);
            MyHuoUrlUtils.editUserPhoto(user.userName, photoUrl, new IHttpCallback() {
                @Override
                public void onResponse(Object result) {
                    // The progress view shown at the start is hidden on any reply; the photo is
                    // kept only on a "success!" reply.
                    hideViews(layoutProgress);
                    if (result.toString().equals("success!")) {
                        user.photo = photoUrl;
                        UserCenter.changeUser(user);
                    }
                }
            });
        }
    }
}

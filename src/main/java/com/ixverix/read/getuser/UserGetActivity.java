/*
 * Collects a sex choice and a birthday, shows a label from the stars_date array that matches that
 * birthday, and then opens CategoryActivity. sexstr and birStr start as "0" and today's date. The
 * radio group and a lazily built UIDatePicker replace them. btnOk writes both into the current
 * MissUser through UserCenter and into SharedPreferences before starting the next screen.
 */
package com.ixverix.read.getuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.view.datepicker.OnPickerSelectListener;
import com.ixverix.read.view.datepicker.UIDatePicker;

import java.util.Calendar;
import java.util.Locale;

public class UserGetActivity extends AppCompatActivity {

    private TextView tvInfo;
    private RadioGroup rgSex;
    private RadioButton rbtnMale;
    private RadioButton rbtnFormale;
    private TextView tvBirthday;
    private TextView tvStars;
    private Button btnOk;

    private Context mContext;
    private String sexstr;
    private String birStr;
    private String[] stars;

    private MyClickListener listener = new MyClickListener();

    /**
     * Read once when the activity object is created; the three fields below take today's year,
     * zero-based month and day from it as defaults.
     */
    private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

    private int CURRENT_YEAR = this.dateAndTime.get(Calendar.YEAR);
    private int CURRENT_MONTH = this.dateAndTime.get(Calendar.MONTH);
    private int CURRENT_DAY = this.dateAndTime.get(Calendar.DAY_OF_MONTH);

    private UIDatePicker picker;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mContext = this;
        // The layout must be set first because initHolder looks up views in it, and initData and
        // bindListener then use those views.
        setContentView(getLayoutId());
        initHolder();
        initData();
        bindListener();
    }

    protected int getLayoutId() {
        return R.layout.activity_getuser;
    }

    protected void initHolder() {
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        rgSex = (RadioGroup) findViewById(R.id.rgSex);
        rbtnMale = (RadioButton) findViewById(R.id.rbtnMale);
        rbtnFormale = (RadioButton) findViewById(R.id.rbtnFormale);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvStars = (TextView) findViewById(R.id.tvStars);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    protected void initData() {
        sexstr = "0";
        stars = mContext.getResources().getStringArray(R.array.stars_date);
        // Calendar months are zero-based, so 1 is added; month and day are not zero-padded, e.g.
        // month index 2 and day 5 end in "-3-5".
        birStr = CURRENT_YEAR + "-" + (CURRENT_MONTH + 1) + "-" + CURRENT_DAY;
        tvBirthday.setText(birStr);
        tvStars.setText(getXinZuo(CURRENT_YEAR, (CURRENT_MONTH + 1), CURRENT_DAY));
    }

    protected void bindListener() {
        tvBirthday.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        rgSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rbtnMale gives "1", including -1, which RadioGroup
                // reports when the group is cleared.
                if (checkedId == rbtnMale.getId()) {
                    sexstr = "0";
                } else {
                    sexstr = "1";
                }
            }
        });
    }


    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == tvBirthday) {
                // The picker and its listener are built on the first tap only and reused on later
                // taps.
                if (picker == null) {
                    picker = new UIDatePicker(mContext);
                    picker.setOnPickerSelectListener(new OnPickerSelectListener() {

                        @Override
                        public void onSelect(View v, int id) {
                            int year = Integer.parseInt(picker.getYear());
                            // Made zero-based and then incremented again, so the stored string and
                            // the label both use the month number the picker returns.
                            int month = Integer.parseInt(picker.getMonth()) - 1;
                            int day = Integer.parseInt(picker.getDay());
                            birStr = year + "-" + (month + 1) + "-" + day;
                            tvBirthday.setText(birStr);
                            tvStars.setText(getXinZuo(year, (month + 1), day));
                        }
                    });
                }
                picker.show();
            } else if (v == btnOk) {
                MissUser user = UserCenter.getCurrentUser();
                // Stored as "0" or "1"; CategoryActivity later passes it through Integer.parseInt.
                user.sex = sexstr;
                user.birthday = birStr;

                UserCenter.changeUser(user);

                SharedPreferencesUtil.getInstance().putString("sex_select", sexstr);
                // Both values go into shared preferences under these keys, in addition to the user
                // object updated above.
                SharedPreferencesUtil.getInstance().putString("SELECT_SEX", birStr);

                // This activity is not finished, so Back from CategoryActivity returns here.
                startActivity(new Intent(UserGetActivity.this, CategoryActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    }

    /**
     * Maps a month from 1 to 12 and a day to an entry of stars. Each month has a cutoff day: days
     * on or after it take one index, and earlier days take the index before it, wrapping from 11
     * to 0 in March. E.g. month 3 day 21 gives stars[0], and day 20 gives stars[11]. A month
     * outside 1–12 returns an empty string, and stars needs at least 12 entries.
     */
    private String getXinZuo(int year, int monthOfYear, int dayOfMonth) {
        String star = "";
        switch (monthOfYear) {
            case 1:
                if (dayOfMonth >= 20) {
                    star = stars[10];
                } else {
                    star = stars[9];
                }
                break;
            case 2:
                if (dayOfMonth >= 19) {
                    star = stars[11];
                } else {
                    star = stars[10];
                }
                break;
            case 3:
                if (dayOfMonth >= 21) {
                    star = stars[0];
                } else {
                    star = stars[11];
                }
                break;
            case 4:
                if (dayOfMonth >= 20) {
                    star = stars[1];
                } else {
                    star = stars[0];
                }
                break;
            case 5:
                if (dayOfMonth >= 21) {
                    star = stars[2];
                } else {
                    star = stars[1];
                }
                break;
            case 6:
                if (dayOfMonth >= 22) {
                    star = stars[3];
                } else {
                    star = stars[2];
                }
                break;
            case 7:
                if (dayOfMonth >= 23) {
                    star = stars[4];
                } else {
                    star = stars[3];
                }
                break;
            case 8:
                if (dayOfMonth >= 23) {
                    star = stars[5];
                } else {
                    star = stars[4];
                }
                break;
            case 9:
                if (dayOfMonth >= 23) {
                    star = stars[6];
                } else {
                    star = stars[5];
                }
                break;
            case 10:
                if (dayOfMonth >= 24) {
                    star = stars[7];
                } else {
                    star = stars[6];
                }
                break;
            case 11:
                if (dayOfMonth >= 23) {
                    star = stars[8];
                } else {
                    star = stars[7];
                }
                break;
            case 12:
                if (dayOfMonth >= 22) {
                    star = stars[9];
                } else {
                    star = stars[8];
                }
                break;

        }
        return star;
    }

}

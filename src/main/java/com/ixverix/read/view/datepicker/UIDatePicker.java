/*
 * Lets the user pick a year, month and day on three wheels inside a bottom-anchored dialog,
 * starting at today's date. The year wheel covers 1949 to 2100 and the month wheel 1 to 12;
 * whenever either changes, setDayNumc and setDayWheel rebuild the day wheel to the month's length
 * and keep a valid day. Each finished scroll writes the selection, as year-month-day, into the
 * title or into one of two range texts. setTimeTitleView turns on range mode, after which a tap on
 * the left or right text chooses which side later scrolls update. Confirming dismisses the dialog
 * and notifies the listener.
 */
package com.ixverix.read.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverix.read.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIDatePicker extends LinearLayout implements
        View.OnTouchListener,
        WheelView.OnPickerScrollListener {

    /**
     * From this year on the Gregorian leap rule applies; earlier years leap every fourth year.
     */
    private static int gregorianCutoverYear = 1582;
    private Button leftButton, rightButton;
    private TextView leftTitleButton, rightTitleButton;
    private int tag;

    private Calendar ctime;
    private Date date;
    private SimpleDateFormat df;
    /**
     * Stays false until the day wheel reports a change; while false, each day-wheel rebuild
     * selects today's day rather than the current one.
     */
    private boolean isDayChanged = false;
    private WheelView monthView;
    private WheelView dayView;
    private WheelView yearView;
    private Dialog dialog = null;
    private Context _context;
    private TextView titleView;
    private RelativeLayout titleLayout;
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout uidatepicker_wheelLinearLayout;
    private RelativeLayout uidatepicker_wheelRelativeLayout;
    private Window mWindow;
    private WindowManager.LayoutParams lp;
    private OnPickerSelectListener onPickerSelectListener;

    public UIDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init();
    }

    public UIDatePicker(Context context) {
        super(context);
        _context = context;
        init();
    }

    private void init() {
        dialog = new Dialog(_context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation fills this view first, so the findViewById lookups below can find the wheels
        // and buttons.
        inflater.inflate(R.layout.girlcalendar_uidatepicker, this);
        yearView = (WheelView) findViewById(R.id.year);
        yearView.addScrollingListener(this);
        monthView = (WheelView) findViewById(R.id.month);
        monthView.addScrollingListener(this);
        dayView = (WheelView) findViewById(R.id.day);
        dayView.addScrollingListener(this);
        leftButton = (Button) findViewById(R.id.leftButtonForDatePicker);
        rightButton = (Button) findViewById(R.id.rightButtonForDatePicker);
        leftTitleButton = (TextView) findViewById(R.id.leftButtonForDatePickerTitle);
        rightTitleButton = (TextView) findViewById(R.id.rightButtonForDatePickerTitle);
        rightButton.setText("确定");
        // Confirm does nothing unless a listener is set; then it dismisses the dialog and passes
        // the title view with -1.
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onPickerSelectListener != null) {
                    dialog.dismiss();
                    onPickerSelectListener.onSelect(titleView, -1);
                }
            }
        });
        leftButton.setText("取消");
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        titleView = (TextView) findViewById(R.id.datePickerTitleView);
        titleLayout = (RelativeLayout) findViewById(R.id.titleViewLineForDatePicker);

        // Today's date is taken once here and reused for the starting year, month and default day.
        ctime = Calendar.getInstance();
        date = ctime.getTime();

        // The wheel index is the year minus 1949, e.g. year 2000 is item 51; setWheelDate uses the
        // same offset.
        yearView.setAdapter(new NumericPickerAdapter(1949, 2100));
        df = new SimpleDateFormat("yyyy", Locale.getDefault());
        yearView.setLabel("年");
        // A current year outside 1949 to 2100 gives an index outside the wheel.
        yearView.setCurrentItem(Integer.parseInt(df.format(date)) - 1949);
        monthView.setAdapter(new NumericPickerAdapter(1, 12, "%02d"));
        monthView.setLabel("月");
        monthView.setCyclic(true);
        df = new SimpleDateFormat("MM", Locale.getDefault());
        // The month item index is the month minus 1, e.g. month 5 is item 4.
        monthView.setCurrentItem(Integer.parseInt(df.format(date)) - 1);
        dayView.setLabel("日");
        dayView.setCyclic(true);
        // The day wheel gets its first adapter here, sized from the selected year and month, which
        // are parsed back from the wheels' item text.
        setDayNumc(Integer.parseInt(yearView.getAdapter().getItem(yearView.getCurrentItem())),
                Integer.parseInt(monthView.getAdapter().getItem(monthView.getCurrentItem())));

        yearView.addChangingListener(new WheelView.OnPickerChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Any year change rebuilds the day wheel, since February's length depends on the
                // year.
                setDayNumc(Integer.parseInt(yearView.getAdapter().getItem(yearView.getCurrentItem())),
                        Integer.parseInt(monthView.getAdapter().getItem(monthView.getCurrentItem())));
            }
        });
        monthView.addChangingListener(new WheelView.OnPickerChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Any month change rebuilds the day wheel to that month's length.
                setDayNumc(Integer.parseInt(yearView.getAdapter().getItem(yearView.getCurrentItem())),
                        Integer.parseInt(monthView.getAdapter().getItem(monthView.getCurrentItem())));
            }
        });
        dayView.addChangingListener(new WheelView.OnPickerChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // From now on, rebuilds keep the selected day instead of jumping to today's.
                isDayChanged = true;
            }
        });
        if (dialog != null)
            titleView.setText(getSelectDate());
    }

    /**
     * For example 1900 is not leap, 2000 is, and 1500 is under the pre-1582 rule.
     */
    private boolean isLeapYear(int year) {
        if (year >= gregorianCutoverYear) {
            return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
        } else {
            return (year % 4 == 0);
        }
    }

    /**
     * The gravity argument is not applied; text is always centered.
     */
    private void setButton(Button button,
            String text, int gravity,
            android.view.View.OnClickListener click_listener) {
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(click_listener);
    }

    /**
     * Maps a month to its base length, with February counting 28; months outside 1 to 12 return
     * without touching the day wheel.
     */
    private void setDayNumc(int year, int month) {
        int max_day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                max_day = 31;
                break;
            case 2:
                max_day = 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                max_day = 30;
                break;
            default:
                return;
        }
        setDayWheel(max_day, isLeapYear(year));
    }

    private void setDayWheel(int day, boolean is_leap) {
        // Only February's 28 grows to 29, in leap years; 30 and 31 stay as they are.
        if (is_leap) {
            if (day == 28)
                day++;
        }
        // keep the current day, clamped to the last day of the month
        int tempDay = dayView.getCurrentItem() > (day - 1) ? (day - 1) : dayView.getCurrentItem();
        // For example, day 31 selected (item 30) and a switch to a 30-day month give tempDay 29,
        // so day 30 stays selected.
        dayView.setAdapter(new NumericPickerAdapter(1, day, "%02d"));
        // df is shared with init and is re-pointed here to read today's day of the month.
        df = new SimpleDateFormat("dd", Locale.getDefault());
        // Items start at 1, so item(tempDay) - 1 equals tempDay; before any day change today's day
        // is used, clamped to the last day of the month.
        dayView.setCurrentItem(isDayChanged ? Integer.parseInt(dayView.getAdapter().getItem(tempDay)) - 1
                : Math.min(Integer.parseInt(df.format(date)), day) - 1);
    }

    /**
     * Unlike dismiss, checks the dialog for null first.
     */
    public void close() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public String getDay() {
        return dayView.getAdapter().getItem(dayView.getCurrentItem());
    }

    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * Returns the left range text, or null if the layout has no such view.
     */
    public String getLeftTime() {
        if (leftTitleButton != null) {
            return (String) leftTitleButton.getText();
        }
        return null;
    }

    public String getMonth() {
        return monthView.getAdapter().getItem(monthView.getCurrentItem());
    }

    public Button getRightButton() {
        return rightButton;
    }

    public String getRightTime() {
        if (rightTitleButton != null) {
            return (String) rightTitleButton.getText();
        }
        return null;
    }

    /**
     * Joins the three wheel texts with dashes; this is the text that range mode writes into the
     * left and right views.
     */
    public String getSelectDate() {
        return yearView.getAdapter().getItem(yearView.getCurrentItem()) + "-"
                + monthView.getAdapter().getItem(monthView.getCurrentItem()) + "-"
                + dayView.getAdapter().getItem(dayView.getCurrentItem());
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * Joins the left and right range texts with a dash, or returns null if either view is missing.
     */
    public String getTitleTime() {
        if (leftTitleButton != null && rightTitleButton != null) {
            return leftTitleButton.getText() + "-" + rightTitleButton.getText();
        }
        return null;
    }

    public String getYear() {
        return yearView.getAdapter().getItem(yearView.getCurrentItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The wheel container's height is set to the inner wheel row's measured height plus 10
        // pixels on each measure pass, reusing one LayoutParams object.
        uidatepicker_wheelLinearLayout = (LinearLayout) findViewById(R.id.uidatepicker_wheelLinearLayout);
        uidatepicker_wheelRelativeLayout = (RelativeLayout) findViewById(R.id.uidatepicker_wheelRelativeLayout);

        if (layoutParams == null)
            layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    uidatepicker_wheelLinearLayout.getMeasuredHeight() + 10);
        layoutParams.height = uidatepicker_wheelLinearLayout.getMeasuredHeight() + 10;
        uidatepicker_wheelRelativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // The left side also updates the title; the right side only updates its own text.
        if (leftTitleButtonIsSelect) {
            titleView.setText(getSelectDate());
            leftTitleButton.setText(getSelectDate());
        } else {
            rightTitleButton.setText(getSelectDate());
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    private boolean leftTitleButtonIsSelect = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is handled; every other action is consumed by returning true.
        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
            // setTimeTitleView registers this listener on the two range texts only; the tapped one
            // decides which side later scrolls update.
            TextView view = (TextView) v;
            String string = null;
            if (view == leftTitleButton) {
                string = getLeftTime();
                leftTitleButtonIsSelect = true;
            }
            if (view == rightTitleButton) {
                string = getRightTime();
                leftTitleButtonIsSelect = false;
            }
            if (string != null) {
                // Only text of the form year/month/day moves the wheels, e.g. "2000/05/07" sets
                // items 51, 4 and 6; the dash text written by setTimeTitleView or
                // onScrollingFinished has no slash, so the tap just switches sides and returns
                // false.
                if (string.contains("/")) {
                    String[] stringDate = string.split("/");
                    setWheelDate(Integer.parseInt(stringDate[0]), Integer.parseInt(stringDate[1]),
                            Integer.parseInt(stringDate[2]));
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public void setLeftButton(String text, int gravity, android.view.View.OnClickListener click_listener) {
        setButton(leftButton, text, gravity, click_listener);
    }

    /**
     * Moves the wheels to the left date and writes both dates as year/month/day with month and day
     * padded to two digits, e.g. 3 becomes "03".
     */
    public void setLeftRightTime(int leftyear, int leftmonth, int leftday, int rightyear, int rightmonth,
            int rightday) {
        setWheelDate(leftyear, leftmonth, leftday);
        leftTitleButton.setText(new StringBuilder().append(leftyear).append("/")
                .append((leftmonth < 10) ? ("0" + leftmonth) : leftmonth).append("/")
                .append((leftday < 10) ? ("0" + leftday) : leftday).toString());
        rightTitleButton.setText(new StringBuilder().append(rightyear).append("/")
                .append((rightmonth < 10) ? ("0" + rightmonth) : rightmonth).append("/")
                .append((rightday < 10) ? ("0" + rightday) : rightday).toString());
    }

    public void setOnPickerSelectListener(OnPickerSelectListener onPickerSelectListener) {
        // A null listener is ignored, so an existing one cannot be cleared this way.
        if (onPickerSelectListener != null)
            this.onPickerSelectListener = onPickerSelectListener;
    }

    public void setRightButton(String text, int gravity, android.view.View.OnClickListener click_listener) {
        setButton(rightButton, text, gravity, click_listener);
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Selection snapshots taken when range mode is turned on.
     */
    String savedLeftDate;
    String savedRightDate;

    /**
     * Enabling range mode needs the layout's title view to be a Button, or the cast below throws;
     * both range texts start at the current selection in small text.
     */
    public void setTimeTitleView(boolean isForLeftRightTime) {
        if (isForLeftRightTime) {
            ((Button) titleView).setText("—");
            leftTitleButtonIsSelect = true;
            leftTitleButton.setOnTouchListener(this);
            rightTitleButton.setOnTouchListener(this);
            savedLeftDate = getSelectDate();
            leftTitleButton.setText(getSelectDate());
            savedRightDate = getSelectDate();
            rightTitleButton.setText(getSelectDate());
            leftTitleButton.setTextSize(8);
            rightTitleButton.setTextSize(8);
        }
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }

    public void setWheelDate(int year, int month, int day) {
        // Values become indices by the same offsets as init (year minus 1949, month minus 1, day
        // minus 1), with no range check here.
        yearView.setCurrentItem(year - 1949);
        monthView.setCurrentItem(month - 1);
        dayView.setCurrentItem(day - 1);
    }

    public void show() {
        // The window attributes are read after the dialog is shown, then bottom-aligned at full
        // width with the popup animation before this view becomes the content.
        dialog.show();
        mWindow = dialog.getWindow();
        lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        dialog.onWindowAttributesChanged(lp);
        mWindow.setWindowAnimations(R.style.PopupAnimation);
        dialog.setContentView(this);

    }

}

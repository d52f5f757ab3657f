/*
 * Narrows the date picker's result to year and month joined by a dash; setGravity only stores its
 * argument in a field.
 */
package com.book.novel.view.datepicker;

import android.content.Context;
import android.view.Gravity;

import com.ixverix.read.view.datepicker.UIDatePicker;

public class UIMonthPicker extends UIDatePicker {

    int gravity = Gravity.BOTTOM;

    public UIMonthPicker(Context context) {
        super(context);
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public String getSelectDate() {
        return getYear() + "-" + getMonth();
    }

    @Override
    public void show() {

    }
}

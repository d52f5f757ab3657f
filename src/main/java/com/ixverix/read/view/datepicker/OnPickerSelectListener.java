package com.ixverix.read.view.datepicker;

import android.view.View;

/**
 * Called when the user confirms a picker; view is the picker's title view.
 */
public interface OnPickerSelectListener {
    void onSelect(View view, int position);
}

package com.ixverix.read.view.datepicker;

/**
 * Items of a WheelView.
 */
public interface PickerAdapter {
    /** The item text, or null outside 0..getItemsCount()-1. */
    String getItem(int index);

    int getItemsCount();
}

package com.ixverix.read.view.datepicker;

/**
 * The numbers minValue..maxValue, optionally printed with a format such as "%02d".
 */
public class NumericPickerAdapter implements PickerAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericPickerAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericPickerAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}

/*
 * Adapts an array to a picker wheel, giving each element's toString as its text and a caller-set
 * maximum length.
 */
package com.book.novel.view.datepicker;

/**
 * The simplest Array picker adapter
 */
public class ArrayPickerAdapter<T> implements PickerAdapter {

    /**
     * Used as the maximum length when the one-argument constructor is called.
     */
    public static final int DEFAULT_LENGTH = -1;

    private T[] items;
    private int length;

    public ArrayPickerAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    public ArrayPickerAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indices, negative or past the end, return null instead of throwing.
        return index >= 0 && index < items.length
                ? items[index].toString()
                : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}

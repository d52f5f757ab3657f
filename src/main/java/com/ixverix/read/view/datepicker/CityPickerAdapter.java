package com.ixverix.read.view.datepicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Province or city names of UICityPicker; bindData swaps the list.
 */
public class CityPickerAdapter implements PickerAdapter {

    private List<String> items = new ArrayList<>();

    public void bindData(List<String> list) {
        items = list != null ? list : new ArrayList<String>();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}

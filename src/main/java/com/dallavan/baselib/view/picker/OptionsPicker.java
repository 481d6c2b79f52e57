/*
 * Mirrors a copied list of options onto one NumberPicker, whose value is the index into the list.
 * setItems rebuilds the wheel's range and labels whenever the list changes, and every rebuild
 * selects the first option again.
 */
package com.dallavan.baselib.view.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker offering one list of options on a wheel; confirm hands the picked index to the
 * {@link OnOptionsSelectListener} (as options1; options2 and options3 are 0, there is one
 * wheel).
 */
public class OptionsPicker<T> extends PickerDialog {
    private final NumberPicker wheel;
    /**
     * Filled by setPicker; the wheel value indexes into it.
     */
    private final List<T> items = new ArrayList<>();
    private OnOptionsSelectListener listener;

    public OptionsPicker(Context context) {
        super(context);
        wheel = addWheel(1);
        setItems();
    }

    /**
     * The options, shown by their text.
     */
    public void setPicker(List<T> options) {
        items.clear();
        if (options != null) {
            items.addAll(options);
        }
        setItems();
    }

    /**
     * The option selected when the picker opens.
     */
    public void setSelectOptions(int index) {
        // Out-of-range indexes are ignored. Call this after setPicker, because setPicker resets
        // the selection to the first option.
        if (index >= 0 && index < items.size()) {
            wheel.setValue(index);
        }
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private void setItems() {
        // displayedValues must fit the range at every step, so they are cleared first.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(items.size() - 1, 0));
        if (items.isEmpty()) {
            // A NumberPicker always holds at least one value, so an empty list shows one blank row
            // at index 0.
            wheel.setDisplayedValues(new String[]{""});
        } else {
            String[] names = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // Each label is the item's String.valueOf text, so a null item shows as "null".
                names[i] = String.valueOf(items.get(i));
            }
            wheel.setDisplayedValues(names);
        }
        wheel.setValue(0);
        applyCyclic();
    }

    @Override
    protected void onConfirm() {
        // An empty picker has nothing to pick.
        if (listener != null && !items.isEmpty()) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }
}

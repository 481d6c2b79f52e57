/*
 * ListPickerBuilder collects items and a listener, and build() creates a ListPicker whose
 * constructor fills a dialog with one row per item and docks it to the bottom of the screen. The
 * rows read the listener from the builder when tapped, so a listener set after build() still
 * applies. The item texts are fixed at build time.
 */
package com.dallavan.baselib.view.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a bottom list of items with a cancel row; tapping an item closes the list and hands
 * its position to the {@link OnItemClickListener}.
 */
public class ListPickerBuilder {
    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ListPickerBuilder(Activity activity) {
        this.activity = activity;
    }

    public ListPickerBuilder setItems(List<String> items) {
        // Copies the given list, so later changes by the caller do not reach the picker; null
        // leaves the list empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    public ListPickerBuilder setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ListPicker build() {
        return new ListPicker(this);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ListPicker {
        private final Dialog dialog;

        private ListPicker(ListPickerBuilder builder) {
            dialog = new Dialog(builder.activity, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(builder.activity);
            View view = inflater.inflate(R.layout.base_dialog_list_picker, null);
            LinearLayout itemsLayout = view.findViewById(R.id.base_list_picker_items);
            for (int i = 0; i < builder.items.size(); i++) {
                // A 1-pixel divider goes only between rows, with none before the first row or
                // after the last.
                if (i > 0) {
                    View divider = new View(builder.activity);
                    divider.setBackgroundResource(R.color.stroke);
                    itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                // Inflated against the list so that its layout params apply, but not attached
                // until addView below.
                TextView itemTv = (TextView) inflater.inflate(R.layout.base_item_list_picker, itemsLayout, false);
                itemTv.setText(builder.items.get(i));
                final int position = i;
                itemTv.setOnClickListener(v -> {
                    // Closes the list before calling the listener, which gets the tapped row's
                    // index in the given list.
                    dialog.dismiss();
                    if (builder.listener != null) {
                        builder.listener.onItemClick(position);
                    }
                });
                itemsLayout.addView(itemTv);
            }
            // Cancel only closes the list and never calls the listener.
            view.findViewById(R.id.base_list_picker_cancel_tv).setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.PopupWindowAnimationBottomToTop);
        }

        public void showPicker() {
            dialog.show();
        }
    }
}

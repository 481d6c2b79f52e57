/*
 * Inflates base_dialog_picker into a dialog pinned to the bottom of the screen, full width and as
 * tall as its content, and wires its cancel and confirm views. Subclasses add NumberPicker wheels
 * to wheelsLayout through addWheel and read them back in onConfirm. Cancel only dismisses, while
 * confirm dismisses before calling onConfirm. One cyclic flag covers every wheel and is pushed to
 * them by applyCyclic.
 */
package com.dallavan.baselib.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Bottom dialog shared by the pickers: title, cancel and confirm in a bar, wheels below.
 * Confirm hands the wheels' values to {@link #onConfirm()} and closes the dialog.
 */
abstract class PickerDialog {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout wheelsLayout;
    private final TextView titleTv;
    /**
     * Defaults to true, but addWheel does not apply it, so a subclass must call applyCyclic after
     * adding wheels or setting their ranges.
     */
    private boolean cyclic = true;

    PickerDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_picker, null);
        titleTv = view.findViewById(R.id.base_picker_title_tv);
        wheelsLayout = view.findViewById(R.id.base_picker_wheels);
        view.findViewById(R.id.base_picker_cancel_tv).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.base_picker_confirm_tv).setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm();
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.PopupWindowAnimationBottomToTop);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Whether the wheels run round from the last value to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        applyCyclic();
    }

    /**
     * Whether back and a touch outside the picker close it.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Adds a wheel of the given weight to the wheel row.
     */
    protected NumberPicker addWheel(float weight) {
        NumberPicker wheel = new NumberPicker(context);
        // Blocking descendant focus stops the wheel's inner text field from taking focus, so
        // values are chosen by scrolling rather than typing.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with a weight splits the row by weight: wheels of weight 2, 1 and 1 take a half,
        // a quarter and a quarter.
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /**
     * Applies the cyclic setting to every wheel; called again after a wheel's range changes,
     * since NumberPicker decides wrapping from its range.
     */
    protected void applyCyclic() {
        // Every child is cast to NumberPicker, so nothing but wheels may be added to wheelsLayout.
        for (int i = 0; i < wheelsLayout.getChildCount(); i++) {
            ((NumberPicker) wheelsLayout.getChildAt(i)).setWrapSelectorWheel(cyclic);
        }
    }

    /**
     * Called when the user confirms; hands the selection to the listener.
     */
    protected abstract void onConfirm();
}

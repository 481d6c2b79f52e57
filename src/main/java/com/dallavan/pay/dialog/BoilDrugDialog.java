/*
 * Builds a cancellable dialog that shows a price from a BoilDrugCostVo and lets the user choose
 * between two image options, reporting the choice through OnBoilSelectListener. The Builder
 * collects the cost and listener, then build() inflates the layout, wires the two images as a
 * toggle and returns the dialog without showing it, so the caller must call show().
 */
package com.dallavan.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.pay.R;
import com.dallavan.pay.model.BoilDrugCostVo;

public class BoilDrugDialog extends Dialog {
    public BoilDrugDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private Context context;
        private BoilDrugCostVo cost;
        private OnBoilSelectListener listener;
        /**
         * Current choice: true after the boil image is tapped, false after the other one. It
         * starts false, so confirming without a tap reports false. As a Builder field it is shared
         * by every dialog built from the same Builder.
         */
        private boolean selected;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCost(BoilDrugCostVo cost) {
            this.cost = cost;
            return this;
        }

        public Builder setListener(OnBoilSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public BoilDrugDialog build() {
            BoilDrugDialog dialog = new BoilDrugDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.pay_dialog_boil_drug, null);
            // Dialog width is fixed from the dp_280 dimension, and the height wraps the content.
            int width = ResourceUtils.getDimensionPixels(R.dimen.dp_280);
            dialog.setContentView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView cost_tv = (TextView) view.findViewById(R.id.cost_tv);
            ImageView boil_iv = (ImageView) view.findViewById(R.id.boil_iv);
            ImageView un_boil_iv = (ImageView) view.findViewById(R.id.un_boil_iv);
            RoundTextView cancel_tv = (RoundTextView) view.findViewById(R.id.cancel_tv);
            RoundTextView confirm_tv = (RoundTextView) view.findViewById(R.id.confirm_tv);
            // Without a cost, the price text keeps whatever the layout sets.
            if (cost != null) {
                cost_tv.setText(cost.getPrice());
            }
            // The two images act as a radio pair: each tap marks one image selected, clears the
            // other and records the choice.
            boil_iv.setOnClickListener(v -> {
                un_boil_iv.setImageResource(R.drawable.common_icon_unselected);
                boil_iv.setImageResource(R.drawable.common_icon_selected);
                selected = true;
            });
            un_boil_iv.setOnClickListener(v -> {
                boil_iv.setImageResource(R.drawable.common_icon_unselected);
                un_boil_iv.setImageResource(R.drawable.common_icon_selected);
                selected = false;
            });
            cancel_tv.setOnClickListener(v -> dialog.dismiss());
            // Dismisses first, then reports the choice. Cancel or a back press dismisses without
            // calling the listener.
            confirm_tv.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(selected);
                }
            });
            dialog.setCancelable(true);
            return dialog;
        }
    }

    public interface OnBoilSelectListener {
        void onSelected(boolean isPack);
    }
}

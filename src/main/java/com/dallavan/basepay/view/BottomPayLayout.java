/*
 * Bottom bar view that shows an amount and a confirm button: the constructors inflate the layout
 * and bind the click handler, setAmount updates the displayed price, and a confirm click is
 * forwarded to the listener set with setOnConfirmClickListener.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.basepay.R;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;

/**
 * description: 支付组件
 */

public class BottomPayLayout extends LinearLayout {
    private Context context;
    private TextView amountText;
    private TextView confirmText;
    private double amount;
    private OnConfirmClickListener confirmListener;

    public BottomPayLayout(Context context) {
        this(context, null);
    }

    public BottomPayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Set before init so the first render in initViews shows a formatted zero.
        amount = 0.0;
        init();
    }

    private void init() {
        initViews();
        bindListeners();
    }

    private void initViews() {
        inflate(context, R.layout.basepay_layout_pay_bottom, this);
        amountText = findViewById(R.id.amount_tv);
        confirmText = findViewById(R.id.confirm_tv);
        amountText.setText(PriceFormatter.formatPrice(amount, 12, 16));
    }

    private void bindListeners() {
        // Clicks on the confirm view go through RxViewUtils.throttledClicks; a click before any
        // listener is registered does nothing.
        RxViewUtils.throttledClicks(confirmText, o -> {
            if (null != confirmListener) {
                confirmListener.onConfirmClick();
            }
        });
    }

    public void setAmount(double amount) {
        this.amount = amount;
        // Uses the same formatPrice arguments as initViews so the text looks the same before and
        // after an update; amountText exists once the constructor's init has run.
        amountText.setText(PriceFormatter.formatPrice(this.amount, 12, 16));
    }

    public void setOnConfirmClickListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }
}

/*
 * LinearLayout whose background is set once, at inflation, by a RoundViewDelegate.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with a rounded background (colour, corner radius, stroke) from the app:rv_*
 * attributes.
 */
public class RoundLinearLayout extends LinearLayout {

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delegate is not kept, so code cannot change the rounding after construction.
        new RoundViewDelegate(this, context, attrs);
    }
}

/*
 * TextView that hands its background to a RoundViewDelegate and keeps that delegate, so code can
 * change fill, radius and stroke later.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a rounded background (colour, corner radius, stroke) kept by a
 * {@link RoundViewDelegate}.
 */
public class RoundTextView extends TextView {
    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        // With null attrs the delegate starts from its defaults: transparent fill, no radius and
        // no stroke.
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}

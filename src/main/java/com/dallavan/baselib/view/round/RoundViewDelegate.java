/*
 * Keeps one GradientDrawable per view and builds its fill, radius and stroke from four fields. The
 * constructor reads these fields from the RoundView styleable. Each setter changes one field and
 * reapplies all four through applyBackground. That method sets the drawable on the view the first
 * time and afterwards only invalidates, because the view already holds the same object.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.baselib.R;

/**
 * Draws the rounded background of a round view: fill colour, corner radius and stroke, read
 * from the app:rv_* attributes and changeable from code. All sizes are in pixels.
 */
public class RoundViewDelegate {
    private final View view;
    /**
     * The same instance is reused for the view's whole life; applyBackground compares the view's
     * background with it by identity to choose between setBackground and invalidate.
     */
    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, Color.TRANSPARENT);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, Color.TRANSPARENT);
        // hasValue tells an explicit rv_backgroundColor apart from the transparent default, so an
        // XML colour can win over android:background.
        boolean hasBackgroundColor = ta.hasValue(R.styleable.RoundView_rv_backgroundColor);
        boolean hasRoundAttrs = hasBackgroundColor
                || ta.hasValue(R.styleable.RoundView_rv_cornerRadius)
                || ta.hasValue(R.styleable.RoundView_rv_strokeWidth)
                || ta.hasValue(R.styleable.RoundView_rv_strokeColor);
        ta.recycle();
        // A plain android:background colour becomes the fill colour; another background drawable
        // is kept until a rounded attribute or a setter asks for the rounded one.
        Drawable current = view.getBackground();
        // Example: android:background red with no rv_backgroundColor gives a red fill; if
        // rv_backgroundColor is blue as well, blue wins.
        if (current instanceof ColorDrawable && !hasBackgroundColor) {
            backgroundColor = ((ColorDrawable) current).getColor();
        }
        // A null background is replaced too, so a view with no attributes at all still gets a
        // transparent rounded drawable.
        if (hasRoundAttrs || current == null || current instanceof ColorDrawable) {
            applyBackground();
        }
    }

    /**
     * Every setter takes effect at once and also puts the rounded drawable in place of any other
     * background the view had kept.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyBackground();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        applyBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        applyBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        applyBackground();
    }

    private void applyBackground() {
        background.setColor(backgroundColor);
        // GradientDrawable keeps the radius to half the shorter side, so a large radius gives a
        // pill or a circle.
        background.setCornerRadius(cornerRadius);
        // With the defaults, width 0 and a transparent colour, no outline shows.
        background.setStroke(strokeWidth, strokeColor);
        if (view.getBackground() != background) {
            view.setBackground(background);
        } else {
            view.invalidate();
        }
    }
}

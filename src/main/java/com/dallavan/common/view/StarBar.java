/*
 * Draws a row of star ImageViews with the first fillStarNum stars filled and the rest empty, set
 * from XML attributes or chained setters. The setters only store values, so nothing changes on
 * screen until updateStars() rebuilds the children. A tap on a star reports its 1-based position
 * and repaints the stars up to it. A non-clickable bar intercepts all touches, so its stars never
 * get clicks.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavan.common.R;

public class StarBar extends LinearLayout {

    private Context context;
    private Drawable emptyStarDrawable;
    private Drawable fillStarDrawable;
    /**
     * These are pixel sizes. A plain number given as the getDimension default is used as raw
     * pixels.
     */
    private float starWidth, starHeight, starPadding;
    private int fillStarNum;
    private int totalStarNum;
    private boolean clickable;
    private OnStarSelectedListener onStarSelectedListener;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarBar);
        emptyStarDrawable = typedArray.getDrawable(R.styleable.StarBar_emptyStar);
        fillStarDrawable = typedArray.getDrawable(R.styleable.StarBar_fillStar);
        // By default 0 stars are filled, 5 are shown, and the bar is clickable.
        fillStarNum = typedArray.getInteger(R.styleable.StarBar_fillStarNum, 0);
        totalStarNum = typedArray.getInteger(R.styleable.StarBar_TotalStarNum, 5);
        starWidth = typedArray.getDimension(R.styleable.StarBar_startWidth, 50);
        starHeight = typedArray.getDimension(R.styleable.StarBar_startHeight, 50);
        starPadding = typedArray.getDimension(R.styleable.StarBar_starPadding, 15);
        clickable = typedArray.getBoolean(R.styleable.StarBar_starClickable, true);
        typedArray.recycle();
        updateStars();
    }

    public void updateStars() {
        // If either drawable is missing, the method returns and leaves the current children as
        // they are.
        if (emptyStarDrawable == null || fillStarDrawable == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < totalStarNum; i++) {
            // With a total of 5 and 3 filled, indexes 0–2 get the filled drawable. Only the last
            // star has no right margin, so starPadding falls only between stars.
            ImageView imageView = createStarView(i < fillStarNum, i == totalStarNum - 1);
            imageView.setOnClickListener(clickListener);
            addView(imageView);
        }
    }

    private ImageView createStarView(boolean isFilled, boolean isLast) {
        ImageView imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(Math.round(starWidth), Math.round(starHeight));
        params.setMargins(0, 0, isLast ? 0 : Math.round(starPadding), 0);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(isFilled ? fillStarDrawable : emptyStarDrawable);
        return imageView;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!clickable) return;
            // The child index is 0-based and the reported count is 1-based, so tapping the third
            // star gives 3.
            int clickIndex = indexOfChild(v) + 1;
            if (onStarSelectedListener != null) {
                onStarSelectedListener.onStarSelected(clickIndex);
            }
            // The loop runs over totalStarNum children, so the child count must equal
            // totalStarNum, which is true right after updateStars(). The tapped count is not
            // stored in fillStarNum, so a later updateStars() draws the stored count again.
            for (int i = 0; i < totalStarNum; i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                imageView.setImageDrawable(i < clickIndex ? fillStarDrawable : emptyStarDrawable);
            }
        }
    };

    /**
     * The drawable is only stored, and the stars show it after updateStars().
     */
    public StarBar setFillStar(@DrawableRes int fillStarResId) {
        fillStarDrawable = ContextCompat.getDrawable(context, fillStarResId);
        return this;
    }

    public StarBar setEmptyStar(@DrawableRes int emptyStarResId) {
        emptyStarDrawable = ContextCompat.getDrawable(context, emptyStarResId);
        return this;
    }

    public StarBar setFillStarNum(int fillStarNum) {
        this.fillStarNum = fillStarNum;
        return this;
    }

    public StarBar setTotalStarNum(int totalStarNum) {
        this.totalStarNum = totalStarNum;
        return this;
    }

    public StarBar setStarClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public StarBar setOnStarSelectedListener(OnStarSelectedListener onStarSelectedListener) {
        this.onStarSelectedListener = onStarSelectedListener;
        return this;
    }

    public interface OnStarSelectedListener {
        void onStarSelected(int starNum);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this bar, so when it is not clickable the stars
        // never receive a click.
        if (!clickable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

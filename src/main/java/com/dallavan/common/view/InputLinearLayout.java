/*
 * Reports keyboard show and hide by watching its own height: when the layout grows it sends state
 * 0, and otherwise it sends 1. onMeasure keeps the last measure specs so that onSizeChanged can
 * measure again with them after telling the listener.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听键盘弹出/隐藏的LinearLayout
 */

public class InputLinearLayout extends LinearLayout {

    private int widthSpec;
    private int heightSpec;

    public InputLinearLayout(Context context) {
        super(context);
    }

    public InputLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These specs are stored only so the re-measure at the end of onSizeChanged can reuse
        // them.
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private KeyboardStateListener keyboardStateListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, if h is 1200 and oldh is 800, the listener gets 0. A shrink or an unchanged
        // height (such as a width-only change) gives 1. The first layout has oldh 0, so it reports
        // 0.
        if (h > oldh) {
            //keyBoard隐藏
            if (keyboardStateListener != null) {
                keyboardStateListener.onKeyboardStateChanged(0);
            }
        } else {
            //keyBoard显示
            if (keyboardStateListener != null) {
                keyboardStateListener.onKeyboardStateChanged(1);
            }
        }
        // Measures again with the specs saved in onMeasure after the listener has run.
        measure(widthSpec, heightSpec);
    }

    public void setKeyBordStateListener(KeyboardStateListener keyboardStateListener) {
        this.keyboardStateListener = keyboardStateListener;
    }

    public interface KeyboardStateListener {
        // state: 0 隐藏, 1 显示
        void onKeyboardStateChanged(int state);
    }
}

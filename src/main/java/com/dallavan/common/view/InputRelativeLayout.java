/*
 * Does the same keyboard detection as the LinearLayout variant, but for a RelativeLayout: a taller
 * height sends state 0, and a shorter or equal height sends 1. onMeasure saves the measure specs
 * so that onSizeChanged can measure again with them.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听键盘弹出/隐藏的RelativeLayout
 */

public class InputRelativeLayout extends RelativeLayout {

    private int widthSpec;
    private int heightSpec;

    public InputRelativeLayout(Context context) {
        super(context);
    }

    public InputRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are kept only for the measure call at the end of onSizeChanged.
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private KeyboardStateListener keyboardStateListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a strict increase counts as hidden. For example, 700 to 1100 gives 0, while 1100 to
        // 700, or 900 to 900, gives 1. The first pass has oldh 0 and reports 0.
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
        // Measures again with the last specs after the callback.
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

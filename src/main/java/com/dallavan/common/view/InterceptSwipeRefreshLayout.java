/*
 * Stops the pull-to-refresh container from taking mainly horizontal drags, so child views can
 * still handle them. ACTION_DOWN records the start point and clears the flag. While the finger
 * moves, a drag that is wider than the touch slop and wider than it is tall marks the gesture as
 * horizontal. Every event in that gesture is then passed on without interception until UP or
 * CANCEL.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class InterceptSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private float downY;
    /**
     * The platform touch slop in pixels, the distance a finger can move before the motion counts
     * as a drag.
     */
    private int touchSlop;
    private boolean isSwiping;

    public InterceptSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public InterceptSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal, later moves skip the distance check and are
                // never intercepted.
                if (isSwiping) {
                    return false;
                }
                float moveY = ev.getY();
                float moveX = ev.getX();
                float xDiff = Math.abs(moveX - downX);
                float yDiff = Math.abs(moveY - downY);
                // For example, with a slop of 16, a move of 30 px across and 10 px down is marked
                // horizontal. A move of 10 across and 40 down goes to the normal refresh handling.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isSwiping = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Keeps the image's placement in one Matrix. fitImage resets it to the fitted, centred placement
 * whenever the image or view size changes. Gestures then change it with postScale (pinch, double
 * tap) or postTranslate (drag), and each change goes through keepInBounds, which corrects the
 * placement and pushes the matrix to the view. The matrix only ever holds uniform scaling plus
 * translation, so its X scale is the zoom level, kept between fitScale and fitScale * MAX_SCALE.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView showing its image fitted to the view, zoomable by pinching (up to 4 times the fitted
 * size) and by double tapping (fitted size and twice that size in turn), and draggable while
 * zoomed. The image never leaves a gap at a side it is larger than, and stays centred where it
 * is smaller than the view.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix imageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF imageRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /** Scale at which the whole image fits the view. */
    private float fitScale = 1f;
    private boolean needsFit = true;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.99 factor absorbs float error, so a scale already at twice the fit counts
                // as there. Example with fitScale 0.5: at 0.5 or 0.8 the target is 1.0; at 1.0 or
                // a pinched 1.5 it is 0.5, back to the fit.
                float target = getCurrentScale() < fitScale * DOUBLE_TAP_SCALE * 0.99f
                        ? fitScale * DOUBLE_TAP_SCALE : fitScale;
                zoomBy(target / getCurrentScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // GestureDetector confirms a single tap only once no second tap follows, so a
                // double tap never also clicks.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // needsFit is set first, so a new image always resets the zoom. If the view has no size
        // yet, fitImage leaves the flag set and onSizeChanged fits the image later.
        needsFit = true;
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        needsFit = true;
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        needsFit = true;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsFit = true;
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, the parent must not take the drag away.
        if (getParent() != null) {
            // The 1.01 factor keeps float error at the fitted scale from counting as zoomed. More
            // than one pointer also keeps the parent out, so it cannot cut off a pinch.
            getParent().requestDisallowInterceptTouchEvent(getCurrentScale() > fitScale * 1.01f
                    || event.getPointerCount() > 1);
        }
        return true;
    }

    /**
     * Fits the whole image into the view, centred.
     */
    private void fitImage() {
        // Also reached from ImageView's constructor (android:src), before the fields exist.
        if (imageMatrix == null || !needsFit) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returning here leaves needsFit true, so a call made before layout, or with a drawable
        // that has no intrinsic size, waits for the next size or image change.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Example: a 1000 by 2000 content area and a 2000 by 1000 image give fitScale = min(0.5,
        // 2.0) = 0.5. That makes the image 1000 by 500, moved down by (2000 - 500) / 2 = 750.
        fitScale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        imageMatrix.setScale(fitScale, fitScale);
        imageMatrix.postTranslate((viewWidth - drawableWidth * fitScale) / 2f,
                (viewHeight - drawableHeight * fitScale) / 2f);
        setImageMatrix(imageMatrix);
        needsFit = false;
    }

    private float getCurrentScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float current = getCurrentScale();
        // The target scale is clamped, and scaling by target / current about the focus point stops
        // a gesture exactly at a bound. Example with fitScale 0.5 at scale 1.8: a factor of 1.5
        // would give 2.7, so the scale becomes 2.0.
        float target = Math.max(fitScale, Math.min(current * factor, fitScale * MAX_SCALE));
        imageMatrix.postScale(target / current, target / current, focusX, focusY);
        keepInBounds();
    }

    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(imageRect);
        float dx = 0;
        float dy = 0;
        // A side no larger than the view is centred; a larger side is moved just enough to close a
        // gap at its edge. Example with a 1000-wide area: a 2000-wide image whose left is at 50
        // moves by -50, and an 800-wide one centred at 450 moves by +50.
        if (imageRect.width() <= viewWidth) {
            dx = viewWidth / 2f - imageRect.centerX();
        } else if (imageRect.left > 0) {
            dx = -imageRect.left;
        } else if (imageRect.right < viewWidth) {
            dx = viewWidth - imageRect.right;
        }
        if (imageRect.height() <= viewHeight) {
            dy = viewHeight / 2f - imageRect.centerY();
        } else if (imageRect.top > 0) {
            dy = -imageRect.top;
        } else if (imageRect.bottom < viewHeight) {
            dy = viewHeight - imageRect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }
}

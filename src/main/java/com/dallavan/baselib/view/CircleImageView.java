/*
 * Draws the image as a circle cut from the view's largest centred square, with an optional ring
 * stroked around it. Every image setter turns the drawable into a bitmap in initBitmap. Both that
 * and a size change run setup, which lays out the ring and the inner circle and builds a
 * BitmapShader whose matrix center-crops the bitmap into the inner circle. onDraw only paints the
 * two circles with the prepared paints.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallavan.baselib.R;

/**
 * ImageView that shows its image center-cropped in a circle, with an optional ring around it
 * (app:civ_border_width, app:civ_border_color / {@link #setBorderColor(int)}).
 */
public class CircleImageView extends ImageView {
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int borderWidth;
    /**
     * Without an initializer, a bitmap built from android:src while ImageView's constructor runs
     * survives the field initialisation that follows; writing = null here would lose it.
     */
    private Bitmap bitmap;
    private float drawableRadius;
    private float borderRadius;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderPaint.setColor(ta.getColor(R.styleable.CircleImageView_civ_border_color, Color.TRANSPARENT));
        ta.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The view has no size yet, so this normally returns early; the real layout happens in
        // onSizeChanged.
        setup();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        // Only the paint changes, so a redraw is enough and setup is not needed.
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), drawableRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
        }
    }

    private void initBitmap() {
        bitmap = toBitmap(getDrawable());
        setup();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and other size-less drawables are drawn at the view's size.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // A size-less drawable set before layout gives null here; setup retries once the view has
        // a size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return result;
    }

    /**
     * Also reached from ImageView's constructor (android:src), before the fields exist; the view
     * has no size then, so it returns at once.
     */
    private void setup() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int side = Math.min(availableWidth, availableHeight);
        if (side <= 0) {
            return;
        }
        if (bitmap == null && getDrawable() != null) {
            // A size-less drawable set before layout can be drawn now.
            bitmap = toBitmap(getDrawable());
        }
        // Centres the square in the padded area: a 200x100 content area without padding gives side
        // 100 and left 50.
        float left = getPaddingLeft() + (availableWidth - side) / 2f;
        float top = getPaddingTop() + (availableHeight - side) / 2f;
        borderRect.set(left, top, left + side, top + side);
        borderPaint.setStrokeWidth(borderWidth);
        // The stroke is centred on its path: with side 100 and border 4 the radius is 48 and the
        // stroke covers 46 to 50, touching the square's edge.
        borderRadius = (side - borderWidth) / 2f;
        drawableRect.set(borderRect);
        // Inset by the full border width on each side: 100 becomes 92 and the radius 46, meeting
        // the ring's inner edge.
        drawableRect.inset(borderWidth, borderWidth);
        drawableRadius = Math.min(drawableRect.width(), drawableRect.height()) / 2f;

        if (bitmap == null) {
            // Drops the shader of a previous image so it is no longer held.
            bitmapPaint.setShader(null);
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Center crop the bitmap into the inner circle's square.
        float scale;
        float dx = 0;
        float dy = 0;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Compares aspect ratios without dividing: a bitmap wider than the square is scaled to its
        // height and shifted left by half the excess, so a 200x100 bitmap in a 92px square gets
        // scale 0.92 and dx (92 - 184) / 2 = -46.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) / 2f;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) / 2f;
        }
        shaderMatrix.setScale(scale, scale);
        // Scale first, then move into drawableRect's place on the canvas, because the shader maps
        // bitmap pixels in canvas coordinates.
        shaderMatrix.postTranslate(dx + drawableRect.left, dy + drawableRect.top);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        invalidate();
    }
}

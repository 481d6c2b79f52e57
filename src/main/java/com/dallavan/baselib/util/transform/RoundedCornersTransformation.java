/*
 * Glide bitmap transformation that center-crops to the requested size and rounds the corners with
 * a 4dp radius, converted to pixels once per instance. equals, hashCode and updateDiskCacheKey all
 * depend on that pixel radius, so Glide's memory and disk caches treat instances with the same
 * radius as the same transformation.
 */
package com.dallavan.baselib.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 变换: 按目标尺寸居中裁剪后切 4dp 圆角.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.dallavan.baselib.util.transform.RoundedCornersTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    private static final float RADIUS_DP = 4f;

    private final int radius;

    public RoundedCornersTransformation(Context context) {
        // At density 3 the radius is 12px; at 1.5 it is 6px.
        radius = Math.round(RADIUS_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius goes in as four big-endian bytes after the class id, so results made at other
        // densities get separate disk keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}

/*
 * Loads an image URL into an ImageView with Glide and shows the same default picture while loading
 * and when the load fails.
 */
package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dallavan.hlwyy.pub.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    public static void load(Context context, String url, ImageView iv){
        // Decoded again on every call; a single drawable serves as both the placeholder and the
        // error image.
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_pic_default);
        BitmapDrawable errorDrawable = new BitmapDrawable(context.getResources(), src);
        Glide.with(context).load(url).apply(RequestOptions.placeholderOf(errorDrawable).error(errorDrawable)).into(iv);
    }
}

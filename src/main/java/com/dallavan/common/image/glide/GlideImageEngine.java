package com.dallavan.common.image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d.e;
import com.bumptech.glide.g;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Image loader handed to the Matisse picker; every method starts from the given Context and ends
 * by loading into the given ImageView.
 */
public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        c_2.b(context)
                .c()
                .a(uri)
               .a(e.a(placeholder).a(resize, resize).e())
                .a(imageView);
    }

    /**
     * Uses the same builder chain as loadThumbnail, so animated items get a thumbnail the same way
     * as still images. Only the way the options object is built differs.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        c_2.b(context)
                .c()
                .a(uri)
                .a(new e()
                        .a(resize, resize)
                        .b(placeholder)
                        .e())
                .a(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        c_2.b(context)
                .a(uri)
               .a(new e().a(resizeX, resizeY).a(g.HIGH))
                .a(imageView);
    }

    /**
     * Identical to loadImage except for the extra d() call before the uri.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        c_2.b(context)
                .d()
                .a(uri)
                .a(new e().a(resizeX, resizeY).a(g.HIGH))
                .a(imageView);
    }

    /**
     * Returning true tells Matisse this engine handles animated GIFs, so its GIF loading paths are
     * used.
     */
    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}

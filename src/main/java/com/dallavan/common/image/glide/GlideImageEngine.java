/*
 * Glide-backed implementation of the Matisse ImageEngine used for picker thumbnails and previews.
 * Each method starts a Glide request from the given context and uri, sizes it with override, and
 * loads it into the ImageView. The thumbnail methods decode to bitmaps with center cropping and a
 * placeholder. The full-image methods request high priority.
 */
package com.dallavan.common.image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Overrides to a resize by resize square, and centerCrop fills it without distortion. The
        // placeholder shows until the bitmap arrives.
        Glide.with(context)
                .asBitmap()
                .load(uri)
               .apply(RequestOptions.placeholderOf(placeholder).override(resize, resize).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Because of asBitmap, a GIF thumbnail shows as a still frame rather than animating. The
        // options match loadThumbnail but are built through a new RequestOptions.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // With no asBitmap or asGif, Glide decides the resource type itself. HIGH priority lets
        // the full image go ahead of requests queued at default priority.
        Glide.with(context)
                .load(uri)
               .apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH))
                .into(imageView);
    }

    /**
     * Identical to loadImage except for the extra asGif() call before the uri.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true tells Matisse that animated GIFs can be shown, and loadGifImage supplies
        // that playback.
        return true;
    }
}

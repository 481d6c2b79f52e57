/*
 * Supplies banner pages to ConvenientBanner: createView builds one stretched ImageView, and
 * UpdateUI loads the BannerVo image URL into it.
 */
package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dallavan.common.model.BannerVo;

public class BannerHolder implements Holder<BannerVo> {
    /**
     * One view per holder, so createView must run before UpdateUI.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerVo data) {
        ImageLoader.load(context,data.bannerUrl,imageView);
    }
}

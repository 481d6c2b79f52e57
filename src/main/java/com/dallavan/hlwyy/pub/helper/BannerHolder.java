package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.b.b_2;
import com.dallavan.common.model.BannerVo;

public class BannerHolder implements b_2<BannerVo> {
    private ImageView imageView;

    @Override
    public View a(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void a(Context context, int position, BannerVo data) {
        ImageLoader.load(context,data.bannerUrl,imageView);
    }
}

/*
 * Shows one image full screen in a zoomable view, reached at /common/ImgActivity. onCreate sets
 * the layout, injects imageUrl from the "url" extra, lays a transparent toolbar over the status
 * bar, then loads the image with Glide into the ZoomImageView. A loading dialog opened before the
 * request is dismissed by both the success and the failure callback, and failure also shows a
 * toast. On API 21 and above the image gets the shared-element name "pic" and the close icon
 * finishes after the transition.
 */
package com.dallavan.common.activity.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.BarUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ToolbarUtils;
import com.dallavan.baselib.view.ZoomImageView;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

@Route(path = "/common/ImgActivity")
public class ImgActivity extends BaseActivity {
    @Autowired
    public String imageUrl; //图片链接

    private ZoomImageView zoomImageView; //放大缩小iv

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_img);
        // Injection must come before loadImage, which reads imageUrl.
        ARouter.getInstance().inject(this);

        initViews();
        loadImage();
    }

    private void loadImage() {
        showLoadingDialog("正在加载图片...", true);
        // The memory cache stays on but disk caching is off, so once the image leaves memory it is
        // downloaded again.
        Glide.with(mContext)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // The listener is raw, so the resource is cast to Drawable, the type Glide
                        // delivers for a default load.
                        return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        dismissLoadingDialog();
                        ToastUtils.showLongToast("图片加载失败");
                        // Returning false lets Glide still handle the failure on the target
                        // itself.
                        return false;
                    }

                    public boolean onImageReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dismissLoadingDialog();
                        // Returning false lets Glide set the drawable on zoomImageView as usual.
                        return false;
                    }
                })
                .into(zoomImageView);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolbarUtils.setupToolbar(this, toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.drawable.common_icon_close);
        ToolbarUtils.translucentStatusBar(this);
        ToolbarUtils.addStatusBarPadding(this, toolbar);

        zoomImageView = findViewById(R.id.zoom_iv);
        ((RelativeLayout.LayoutParams) zoomImageView.getLayoutParams()).setMargins(0, BarUtils.getStatusBarHeight(), 0, 0);
        if (Build.VERSION.SDK_INT >= 21) {
            zoomImageView.setTransitionName("pic");
            // finishAfterTransition plays the shared-element transition on "pic" in reverse before
            // closing.
            toolbar.setNavigationOnClickListener(v -> finishAfterTransition());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}

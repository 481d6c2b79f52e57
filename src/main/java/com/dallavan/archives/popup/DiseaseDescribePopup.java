/*
 * Shows a disease description in a bottom-anchored PopupWindow above a dimming overlay view: its
 * name, text, submit time and a four-column picture grid. The constructor builds the overlay and
 * the popup once. show adds the overlay to the activity's decor view and opens the popup, and
 * every dismissal, by the close icon or otherwise, fires the dismiss listener that removes the
 * overlay again. show must therefore not be called while the popup is still open, because the
 * overlay would already have a parent.
 */
package com.dallavan.archives.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.archives.R;
import com.dallavan.archives.model.DiseaseDescribeVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.transform.RoundedCornersTransformation;
import com.dallavan.common.log.RxViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 病情描述弹窗
 */

public class DiseaseDescribePopup {
    private PopupWindow popupWindow;
    private ImageView closeIv;
    private Activity activity;
    private ViewGroup decorView;
    /**
     * Full-screen view tinted with the overlay colour. It is attached only while the popup is
     * open.
     */
    private View overlay;
    private RecyclerView picRecyclerView;
    public DiseaseDescribePopup(final Activity activity, DiseaseDescribeVo diseaseDescribe) {
        this.activity = activity;
        // The decor view hosts the overlay so that it covers the whole window, including the
        // toolbar.
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new View(activity);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.overlay));
        // setupPopup must run before setupCloseListener, which uses the closeIv that setupPopup
        // finds.
        setupPopup(diseaseDescribe);
        setupCloseListener();
    }

    private void setupPopup(DiseaseDescribeVo diseaseDescribe) {
        // Inflated without a parent because the PopupWindow supplies its own container.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.archives_layout_disease_describe, null);
        closeIv = (ImageView) popupView.findViewById(R.id.close_iv);
        picRecyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerview);
        ((TextView) popupView.findViewById(R.id.disease_tv)).setText(diseaseDescribe.diseaseName);
        ((TextView) popupView.findViewById(R.id.describe_tv)).setText(diseaseDescribe.diseaseDescribe);
        ((TextView) popupView.findViewById(R.id.submit_time_tv)).setText(diseaseDescribe.commitDate);
        setupPictures(diseaseDescribe.urlArr);
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // measure(0, 0) passes unspecified specs, which gives the content's natural height.
        // Example: on a 1920px-tall screen the cap is 1536px, so content measuring 1700px is cut
        // to 1536px, while 900px content wraps.
        popupView.measure(0, 0);
        if (popupView.getMeasuredHeight() >= ScreenUtils.getScreenHeight() * 4 / 5) {
            popupWindow.setHeight(ScreenUtils.getScreenHeight() * 4 / 5);
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A non-null background together with focusable lets the back key dismiss the popup, which
        // runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimationBottomToTop);
        // Detaching the overlay here keeps show and dismiss paired. Without it the dim would stay
        // after the popup closes.
        popupWindow.setOnDismissListener(() -> decorView.removeView(overlay));
    }

    private void setupPictures(List<String> urlArr) {
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(activity, R.layout.archives_item_pic, urlArr) {
            @Override
            protected void convert(ViewHolder holder, final String s, int position) {
                // Each cell is a square whose side is a quarter of the screen width minus the
                // dp_60 dimension. If that dimension is 180px on a 1080px-wide screen, each
                // picture is 225px.
                int imgHeight = (ScreenUtils.getScreenWidth()- ResourceUtils.getDimensionPixels(R.dimen.dp_60)) / 4;
                int imgWidth = (ScreenUtils.getScreenWidth()- ResourceUtils.getDimensionPixels(R.dimen.dp_60)) / 4;
                ImageView photoIv = (ImageView) holder.getView(R.id.photo_iv);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgHeight, imgWidth);
                lp.setMargins(ResourceUtils.getDimensionPixels(R.dimen.dp_5), ResourceUtils.getDimensionPixels(R.dimen.dp_15), ResourceUtils.getDimensionPixels(R.dimen.dp_5), 0);
                photoIv.setLayoutParams(lp);
                // Memory and disk caching are both off, so every bind loads the picture again. The
                // default picture shows while loading and on error.
                Glide.with(context).load(s)
                        .apply(new RequestOptions().transform(new RoundedCornersTransformation(context)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.common_pic_default).error(R.drawable.common_pic_default))
                        .into(photoIv);
                // Tapping a picture opens ImgActivity with its URL.
                RxViewUtils.throttledClicks(photoIv, aVoid -> ARouter.getInstance().build("/common/ImgActivity").withString("url", s).navigation());
            }
        };
        picRecyclerView.setLayoutManager(new GridLayoutManager(activity,4));
        picRecyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the grid does not scroll on its own inside the popup
        // content.
        picRecyclerView.setNestedScrollingEnabled(false);
    }

    private void setupCloseListener() {
        closeIv.setOnClickListener(view -> popupWindow.dismiss());
    }

    public void show() {
        // The overlay is attached first because showAtLocation takes its window token from the
        // anchor view, which must be attached for that. The gravity places the popup at the bottom
        // centre.
        decorView.addView(overlay);
        popupWindow.showAtLocation(overlay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}

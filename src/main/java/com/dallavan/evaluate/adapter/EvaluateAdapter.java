/*
 * Binds each EvaluateVo row in the list: patient name, time, content, a star rating made from the
 * score, and one rounded tag per label in a FlowLayout. The row's layout sets the StarBar's
 * drawables and total, and this code changes only the filled count. The label area is rebuilt on
 * every bind, or hidden when the item has no labels, so recycled rows never show another item's
 * tags.
 */
package com.dallavan.evaluate.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.model.EvaluateVo;

import java.util.List;

/**
 * @describe: 评价适配器
 */
public class EvaluateAdapter extends BaseRecyclerAdapter<EvaluateVo> {

    public EvaluateAdapter(Context context, int layoutId, List<EvaluateVo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, EvaluateVo evaluateVo, int position) {
        viewHolder.setText(R.id.name_tv, evaluateVo.patientName);
        viewHolder.setText(R.id.time_tv, evaluateVo.evaluateTime);
        viewHolder.setText(R.id.evaluate_content_tv, evaluateVo.content);
        StarBar starBar = (StarBar) viewHolder.getView(R.id.star_bar);
        // Only the fill count is changed, and half the score is rounded half up: 5 gives 2.5 and
        // shows 3 stars, and 8 gives 4. updateStars() does nothing if the layout gives no star
        // drawables.
        starBar.setFillStarNum((int) Math.round(1.0 * evaluateVo.score / 2)).updateStars();
        FlowLayout flowLayout = (FlowLayout) viewHolder.getView(R.id.flow_layout);
        if (evaluateVo.labelList != null && evaluateVo.labelList.size() != 0) {
            flowLayout.setVisibility(View.VISIBLE);
            // Recycled rows still hold the previous item's tags, so without this clear the tags
            // would pile up.
            flowLayout.removeAllViews();
            for (int j = 0; j < evaluateVo.labelList.size(); j++) {
                RoundTextView textView = new RoundTextView(context);
                textView.setText(evaluateVo.labelList.get(j).title);
                textView.setTextSize(10);
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                textView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color));
                textView.getDelegate().setCornerRadius(ResourceUtils.getDimensionPixels(R.dimen.dp_10));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0,
                        ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0);
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixels(R.dimen
                                .dp_20));
                marginLayoutParams.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_5),
                        ResourceUtils.getDimensionPixels(R.dimen.dp_10), ResourceUtils
                                .getDimensionPixels(R.dimen.dp_5));
                textView.setLayoutParams(marginLayoutParams);
                flowLayout.addView(textView);
            }
        } else {
            // A null or empty label list hides the whole area, which also hides tags left in a
            // recycled row.
            flowLayout.setVisibility(View.GONE);
        }
    }
}

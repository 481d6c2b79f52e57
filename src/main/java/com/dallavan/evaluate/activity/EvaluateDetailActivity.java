package com.dallavan.evaluate.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.model.EvaluateDetailVo;
import com.dallavan.evaluate.model.EvaluateScoreVo;

/**
 * @describe: 详情
 */
@Route(path = "/evaluate/EvaluateDetailActivity")
public class EvaluateDetailActivity extends BaseActivity {

    /**
     * The router injector sets this from the extra of the same name, and onCreate reads it.
     */
    @Autowired(name = "detailJson")
    String detailJson;

    private EvaluateDetailVo detailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity_detail);
        // A null or empty string leaves detailVo null, and then setupViews sets only the toolbar.
        if (!TextUtils.isEmpty(detailJson)) {
            detailVo = JSON.parseObject(detailJson, EvaluateDetailVo.class);
        }
        setupViews();
    }

    private void setupViews() {
        // The title is set before the null check, so the page has its toolbar even when there is
        // no detail.
        initToolbar("服务评价");
        if (detailVo == null) {
            return;
        }
        if (detailVo.scoreList != null && detailVo.scoreList.size() > 0) {
            setupScoreList();
        }
        if (!TextUtils.isEmpty(detailVo.content)) {
            TextView textView = findViewById(R.id.evaluate_content_tv);
            textView.setText(detailVo.content);
        }
        if (detailVo.labelList != null && detailVo.labelList.size() > 0) {
            addLabels();
        }
    }

    private void addLabels() {
        FlowLayout flowLayout = findViewById(R.id.flow_layout);
        // Each label is a rounded 10sp tag, dp_20 high with dp_10 side padding and margins. The
        // FlowLayout is never cleared, so this relies on being called once from onCreate.
        for (int j = 0; j < detailVo.labelList.size(); j++) {
            RoundTextView textView = new RoundTextView(mContext);
            textView.setText(detailVo.labelList.get(j).title);
            textView.setTextSize(10);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            textView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_color));
            textView.getDelegate().setCornerRadius(ResourceUtils.getDimensionPixels(R.dimen.dp_10));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0, ResourceUtils
                    .getDimensionPixels(R.dimen.dp_10), 0);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ResourceUtils.getDimensionPixels(R.dimen.dp_20));
            marginLayoutParams.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_5),
                    ResourceUtils.getDimensionPixels(R.dimen.dp_10),
                    ResourceUtils.getDimensionPixels(R.dimen.dp_5));
            textView.setLayoutParams(marginLayoutParams);
            flowLayout.addView(textView);
        }
    }

    private void setupScoreList() {
        BaseRecyclerAdapter<EvaluateScoreVo> adapter = new BaseRecyclerAdapter<EvaluateScoreVo>(mContext, R.layout
                .evaluate_item_score, detailVo.scoreList) {

            @Override
            protected void convert(ViewHolder viewHolder, EvaluateScoreVo evaluateScoreVo, int position) {
                viewHolder.setText(R.id.title_tv, evaluateScoreVo.title);
                StarBar starBar = (StarBar) viewHolder.getView(R.id.star_bar);
                // The chain must end with updateStars() because the setters only store values. The
                // rating is halved and rounded half up: a score of 7 gives 3.5 and shows 4 stars,
                // 3 gives 2, and 10 gives 5. The cast is needed because Math.round(double) returns
                // a long.
                starBar.setTotalStarNum(5)
                        .setEmptyStar(R.drawable.evaluate_empty_star_02)
                        .setFillStar(R.drawable.evaluate_fill_star)
                        .setFillStarNum((int) Math.round(1.0 * evaluateScoreVo.score / 2))
                        .setStarClickable(false)
                        .updateStars();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.score_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the list scrolls together with its parent and not by
        // itself.
        recyclerView.setNestedScrollingEnabled(false);
    }
}

/*
 * Shows a single inspection report on one scrolling page: name, patient and department, the
 * requesting and reporting doctors with their times, and a list of inspection items with result
 * and reference range. setupViews fills the texts from inspectVo and familyVo, which must be set
 * from the launching Intent before onCreate, and builds the list. On API 23 and up, a scroll
 * listener then shows a fixed layout once the page has scrolled past the header, using the header
 * height measured after layout.
 */
package com.dallavan.report.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectContentVo;
import com.dallavan.report.model.InspectVo;

import java.util.List;

@Route(path = "/report/InspectDetailActivity")
public class InspectDetailActivity extends BaseActivity {
    @Autowired(name = "inspectVo")
    InspectVo inspectVo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_inspect);
        setupViews();
        // 兼容处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupScrollListener();
        }
    }

    /**
     * Written by the runnable posted in setupViews and read by the scroll listener. It stays 0
     * until the header is measured, and at 0 any scroll event shows the fixed layout.
     */
    private int headerHeight;
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupScrollListener() {
        NestedScrollView nestedScrollView = findViewById(R.id.srcollview);
        LinearLayout fixedLayout = findViewById(R.id.fixed_layout);
        nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // For a 300 px header, scrollY 299 hides the fixed layout and 300 or more shows
                // it.
                if (scrollY >= headerHeight) {
                    fixedLayout.setVisibility(View.VISIBLE);
                } else {
                    fixedLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupViews() {
        initToolbar(getString(R.string.report_inspect_report));

        TextView itemNameTv = findViewById(R.id.item_name_tv);
        TextView patientNameTv = findViewById(R.id.patient_name_tv);
        TextView deptNameTv = findViewById(R.id.dept_name_tv);
        ImageView bgIv = findViewById(R.id.bg_iv);

        itemNameTv.setText(inspectVo.inspectName);
        patientNameTv.setText(familyVo.realname);
        deptNameTv.setText(inspectVo.departmentName);

        RelativeLayout itemLayout = findViewById(R.id.item_layout);
        // post waits for layout so getHeight returns the measured height instead of 0. The value
        // both sizes the background image and sets the scroll threshold.
        itemLayout.post(() -> {
            headerHeight = itemLayout.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            bgIv.setLayoutParams(params);

            bgIv.setImageResource(R.drawable.report_bg_top_green);
        });

        TextView sendCheckDocTv = findViewById(R.id.send_check_doc_tv);
        TextView sendCheckTimeTv = findViewById(R.id.send_check_time_tv);
        TextView reportDocTv = findViewById(R.id.report_doc_tv);
        TextView reportTimeTv = findViewById(R.id.report_time_tv);

        sendCheckDocTv.setText(inspectVo.doctorName);
        sendCheckTimeTv.setText(inspectVo.inspectTime);
        reportDocTv.setText(inspectVo.reporter);
        reportTimeTv.setText(inspectVo.reportTime);

        setupInspectionList();
    }

    private void setupInspectionList() {
        // Kept in a final local so convert can compare each position with the list's last index.
        final List<InspectContentVo> items = inspectVo.inspectionItems;

        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<InspectContentVo>(mContext, R.layout.report_item_inspect_detail, items) {
            @Override
            protected void convert(ViewHolder holder, InspectContentVo inspectContentVo, int position) {
                holder.setText(R.id.item_name_tv, inspectContentVo.itemName);
                holder.setText(R.id.reference_range_tv, inspectContentVo.refRange);
                TextView resultTv = (TextView) holder.getView(R.id.result_tv);
                resultTv.setText(inspectContentVo.getResult(mContext));
                holder.setVisible(R.id.divider_view, position != items.size() - 1);
            }
        };

        RecyclerView mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
        // Turning off nested scrolling makes the list scroll as part of the outer
        // NestedScrollView, so the scrollY seen by the listener covers the whole page.
        mRecyclerView.setNestedScrollingEnabled(false);
    }
}

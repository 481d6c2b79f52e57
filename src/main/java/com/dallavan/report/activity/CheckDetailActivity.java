/*
 * Shows a single check report as one scrolling list: the report's content rows sit between a
 * header and a footer. The header holds the check name, patient name, department and an icon; the
 * footer holds the requesting doctor, check time, reporter and report time. onCreate sets the
 * layout and then builds the list. Header and footer read checkVo and familyVo directly, so both
 * fields must already be filled from the launching Intent's extras before onCreate reaches
 * setupViews, or a NullPointerException follows.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.HeaderFooterAdapter;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckContentVo;
import com.dallavan.report.model.CheckVo;

@Route(path = "/report/CheckDetailActivity")
public class CheckDetailActivity extends BaseActivity {
    @Autowired(name = "checkVo")
    CheckVo checkVo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_check);
        setupViews();
    }

    private void setupViews() {
        initToolbar(getString(R.string.report_check_report));
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        //RecycleView列表适配器
        BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter<CheckContentVo>(mContext, R.layout.report_item_check_detail, checkVo.reportContents) {
            @Override
            protected void convert(ViewHolder holder, CheckContentVo itemData, int position) {
                holder.setText(R.id.item_name_tv, itemData.itemName);
                holder.setText(R.id.item_content_tv, itemData.itemContent);
            }
        };

        // Wrapping the content adapter puts the header before the content rows and the footer
        // after them in the same RecyclerView.
        HeaderFooterAdapter mHeaderFooterAdapter = new HeaderFooterAdapter(mAdapter);
        mHeaderFooterAdapter.addHeaderView(createHeaderView());
        mHeaderFooterAdapter.addFooterView(createFooterView());
        //RecycleView设置样式和适配器
        RecyclerView mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mHeaderFooterAdapter);
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.report_header_layout, null);
        // Inflating with a null parent drops the root's XML layout attributes, so width and height
        // are set here explicitly instead of falling back to the list's default params.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView itemNameTv = headerView.findViewById(R.id.item_name_tv);
        TextView patientNameTv = headerView.findViewById(R.id.patient_name_tv);
        TextView deptNameTv = headerView.findViewById(R.id.dept_name_tv);
        ImageView iconIv = headerView.findViewById(R.id.icon_iv);
        ImageView bgIv = headerView.findViewById(R.id.bg_iv);

        itemNameTv.setText(checkVo.checkName);
        patientNameTv.setText(familyVo.realname);
        deptNameTv.setText(checkVo.departmentName);
        iconIv.setImageResource(R.drawable.report_icon_check_small);

        RelativeLayout itemLayout = headerView.findViewById(R.id.item_layout);
        // post waits until the header has been laid out, because getHeight returns 0 before
        // layout. The green background is then sized to the item layout's height, e.g. a 240 px
        // tall layout gives a full-width background 240 px tall.
        itemLayout.post(() -> {
            int height = itemLayout.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            bgIv.setLayoutParams(params);

            bgIv.setImageResource(R.drawable.report_bg_top_green);
        });

        return headerView;
    }

    private View createFooterView() {
        View footView = LayoutInflater.from(mContext).inflate(R.layout.report_foot_layout, null);
        // The footer's height is fixed at the dp_60 dimension converted to pixels, and its width
        // matches the parent.
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixels(R.dimen.dp_60)));

        TextView sendCheckDocTv = footView.findViewById(R.id.send_check_doc_tv);
        TextView sendCheckTimeTv = footView.findViewById(R.id.send_check_time_tv);
        TextView reportDocTv = footView.findViewById(R.id.report_doc_tv);
        TextView reportTimeTv = footView.findViewById(R.id.report_time_tv);

        sendCheckDocTv.setText(checkVo.doctorName);
        sendCheckTimeTv.setText(checkVo.checkTime);
        reportDocTv.setText(checkVo.reporter);
        reportTimeTv.setText(checkVo.reportTime);
        return footView;
    }
}

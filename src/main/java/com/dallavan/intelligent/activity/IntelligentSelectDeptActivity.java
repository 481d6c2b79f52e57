/*
 * Lists the departments that IntelligentActivity passes in the "deptList" extra when more than one
 * matched, one row for each. Tapping a row copies its code and name into a DeptVo and opens the
 * doctor list, the same hand-off as the single-match path. The screen closes when an
 * "AppointSuccessEvent" arrives.
 */
package com.dallavan.intelligent.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.intelligent.R;
import com.dallavan.intelligent.model.IntelligentDeptVo;

import java.util.List;

/**
 * 选择科室页面
 */
@Route(path = "/intelligent/IntelligentSelectDeptActivity")
public class IntelligentSelectDeptActivity extends BaseActivity {
    /**
     * Filled only from the launching intent; the extra key must match the one IntelligentActivity
     * sends.
     */
    private List<IntelligentDeptVo> deptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligent_activity_select_dept);
        deptList = getIntent().getParcelableArrayListExtra("deptList");
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        initToolbar("选择科室");
        BaseRecyclerAdapter<IntelligentDeptVo> adapter = new BaseRecyclerAdapter<IntelligentDeptVo>(mContext, R.layout.intelligent_item_select_dept, deptList) {
            @Override
            protected void convert(ViewHolder holder, IntelligentDeptVo deptVo, int position) {
                holder.setText(R.id.dept_tv, deptVo.departmentName);
                // The listener is set again on every bind, so a recycled row always opens the
                // department it currently shows.
                holder.getConvertView().setOnClickListener(v -> {
                    DeptVo dept = new DeptVo();
                    dept.departmentCode = deptVo.departmentCode;
                    dept.departmentName = deptVo.departmentName;
                    ARouter.getInstance().build("/appoint/DocListActivity")
                            .withParcelable("deptVo", dept)
                            .navigation();
                });
            }
        };
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onEventBus(Event event) {
        // Closes on appointment success, along with the other triage screens.
        if ("AppointSuccessEvent".equals(event.name)) {
            finish();
        }
    }
}

/*
 * Shows a two-pane department picker: department groups on the left and the selected group's child
 * departments on the right. onCreate builds both lists and the search entry, then loadDepartments
 * fetches the groups, fills groupDepts and preloads the first group's children into childDepts.
 * Both adapters render these shared lists, so every change to them is followed by
 * notifyDataSetChanged. Tapping a group refills childDepts in place, and tapping a child or the
 * search bar routes onward with isCloud. An AppointSuccessEvent closes the page.
 */
package com.dallavan.appoint.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.GroupDeptVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 科室列表页
 */
@Route(path = "/appoint/DeptListActivity")
public class DeptListActivity extends BaseActivity {

  /**
   * Set from the "isCloud" Intent extra when injection runs. It picks outpatientType in the
   * request (2 when true, 1 otherwise) and is forwarded to the doctor list and search pages.
   */
  @Autowired(name = "isCloud")
  boolean isCloud;

  private RecyclerView parentRecycler;
  private RecyclerView childRecycler;

  /**
   * Both lists are handed to the adapters at construction and are only mutated in place
   * (clear/addAll), never reassigned.
   */
  private List<GroupDeptVo> groupDepts = new ArrayList<>();
  private List<DeptVo> childDepts = new ArrayList<>();

  private BaseRecyclerAdapter<GroupDeptVo> parentAdapter;
  private BaseRecyclerAdapter<DeptVo> childAdapter;

  /**
   * Index of the highlighted group. It starts at 0, which matches the first group whose children
   * loadDepartments preloads.
   */
  private int selectedParentIndex;
  private ApiRequest requestClient;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.appoint_activity_select_dept);

    initViews();
    initSearch();

    // Runs after initViews because the success callback needs both adapters and mLoadViewHelper to
    // exist.
    loadDepartments();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Hands the shared request client to RequestCanceller so the department request is cancelled
    // when the page goes away.
    RequestCanceller.cancel(requestClient);
  }

  @Override
  public void onEventBus(Event event) {
    // Closes the department list once an appointment has succeeded elsewhere.
    if ("AppointSuccessEvent".equals(event.name)) {
      finish();
    }
  }

  private void initViews() {
    initToolbar(getString(R.string.appoint_register));

    parentRecycler = (RecyclerView) findViewById(R.id.parent_rv);
    childRecycler = (RecyclerView) findViewById(R.id.child_rv);
    mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));


    initParentList();
    initChildList();
  }

  private void initParentList() {
    parentAdapter = new BaseRecyclerAdapter<GroupDeptVo>(mContext, R.layout.appoint_item_dept_parent, groupDepts) {
      @Override
      protected void convert(ViewHolder holder, final GroupDeptVo item, final int position) {
        TextView deptNameView = (TextView) holder.getView(R.id.parent_dept_tv);
        deptNameView.setText(item.departmentName);
        // Only the row at selectedParentIndex shows the indicator and background, with bold text
        // in the main colour. Every other row is explicitly reset, because recycled rows may carry
        // the old highlight.
        if (position == selectedParentIndex) {
          holder.setVisible(R.id.indicator_layout, true);
          holder.setVisible(R.id.bg_view, true);
          deptNameView.setTextColor(ContextCompat.getColor(context, R.color.main));
          deptNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
          holder.setVisible(R.id.indicator_layout, false);
          holder.setVisible(R.id.bg_view, false);
          deptNameView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
          deptNameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getView(R.id.divider_view).getLayoutParams();
        // The last group's divider is full width; every other divider is inset by dp_15 on both
        // sides.
        if (position == groupDepts.size() - 1) {
          params.setMargins(0, 0, 0, 0);
        } else {
          params.setMargins(ResourceUtils.getDimensionPixels(R.dimen.dp_15), 0, ResourceUtils.getDimensionPixels(R.dimen.dp_15), 0);
        }
        // Selecting a group stores its index and redraws all group rows so the old highlight
        // clears. It then replaces childDepts with this group's children, leaving the right list
        // empty when child is null.
        holder.getConvertView().setOnClickListener(v -> {
          selectedParentIndex = position;
          notifyDataSetChanged();
          childDepts.clear();
          if (item.child != null) {
            childDepts.addAll(item.child);
          }
          childAdapter.notifyDataSetChanged();
        });
      }
    };
    parentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
    parentRecycler.setAdapter(parentAdapter);
  }

  private void initChildList(){
    childAdapter = new BaseRecyclerAdapter<DeptVo>(mContext, R.layout.appoint_item_dept_child, childDepts) {
      @Override
      protected void convert(ViewHolder holder, final DeptVo item, final int position) {
        holder.setText(R.id.child_dept_tv, item.departmentName);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getView(R.id.divider).getLayoutParams();
        // The last child's divider is full width; the others are inset by dp_15 on the left only.
        if (position == childDepts.size() - 1) {
          params.setMargins(0, 0, 0, 0);
        } else {
          params.setMargins(ResourceUtils.getDimensionPixels(R.dimen.dp_15), 0, 0, 0);
        }
        // Opens the doctor list for this department, passing the same isCloud flag and the DeptVo
        // as a Parcelable.
        RxViewUtils.throttledClicks(holder.getConvertView(), v -> ARouter.getInstance().build("/appoint/DocListActivity")
            .withBoolean("isCloud", isCloud)
            .withParcelable("deptVo", item)
            .navigation());
      }
    };
    childRecycler.setLayoutManager(new LinearLayoutManager(mContext));
    childRecycler.setAdapter(childAdapter);
  }

  private void initSearch() {
    RxViewUtils.throttledClicks(findViewById(R.id.search_layout), v -> ARouter.getInstance().build("/appoint/AppointSearchActivity")
        .withBoolean("isCloud",isCloud)
        .navigation());
  }

  private void loadDepartments() {
    // Every attempt starts by showing the loading state, including retries. On failure the error
    // view's click calls this method again.
    mLoadViewHelper.showLoading();
    // The client is created once and reused, so retries go through the same object that onDestroy
    // cancels.
    if (requestClient == null) {
      requestClient = new ApiRequest();
    }
    // Requests all departments of the logged-in user's hospital with an empty query.
    // outpatientType is 2 when isCloud is true, otherwise 1.
    requestClient.setUrl("auth/appointment/listDepartment")
        .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
        .addParam("query", "")
        .addIntParam("outpatientType", isCloud ? 2 : 1)
        .setSuccessListener((code, result, msg) -> {
          List<GroupDeptVo> arr = JSON.parseArray(result, GroupDeptVo.class);
          if (arr != null && arr.size() > 0) {
            // Groups are appended and the first group's children are preloaded, keeping the right
            // list consistent with selectedParentIndex 0.
            groupDepts.addAll(arr);
            if (groupDepts.get(0).child!=null){
              childDepts.addAll(groupDepts.get(0).child);
            }
            parentAdapter.notifyDataSetChanged();
            childAdapter.notifyDataSetChanged();
            mLoadViewHelper.showContent();
          } else {
            // A null or empty parse result shows the empty state instead of the lists.
            mLoadViewHelper.showEmpty();
          }
        })
        .setFailListener((code, msg) -> mLoadViewHelper.showError(v -> loadDepartments()))
        .get();
  }
}

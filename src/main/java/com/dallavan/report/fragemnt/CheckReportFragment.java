/*
 * Shows a paged list of check reports for the emergency number passed in the fragment arguments,
 * and opens a detail screen when a row is tapped. onActivityCreated builds the RecyclerView inside
 * a load-more wrapper. reload then fetches page 1, and onLoadMore fetches each following page
 * through one shared ApiRequest, with every page landing in checkList. isPrepared becomes true
 * once any request finishes, so the automatic first load only starts while it is still false. Each
 * page asks for 10 items, and a shorter or empty page ends load-more.
 */
package com.dallavan.report.fragemnt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/report/CheckReportFragment")
public class CheckReportFragment extends BaseLazyLoadFragment implements LoadMoreAdapter.LoadMoreListener {

    /**
     * Read once from the arguments in onCreate and stays null if there were none; it is sent with
     * every page request.
     */
    private String emergencyNumber;
    private ApiRequest requestHelper;
    /**
     * Page sent with the next request: reload resets it to 1 and each load-more adds one.
     */
    private int pageNo = 1;
    private LoadMoreAdapter adapter;
    /**
     * Backing list shared with the adapter: the success handler clears it on page 1 and appends
     * each later page, notifying the adapter after every change.
     */
    private List<CheckVo> checkList = new ArrayList<>();
    /**
     * Not used for loading; it is only handed on to the detail screen together with the tapped
     * item.
     */
    private FamilyVo familyVo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            emergencyNumber = getArguments().getString("emergencyNumber");
            familyVo = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_fragment_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        // isLoaded is set only after the views and adapter exist, so loadData cannot reach reload
        // before they are created.
        isLoaded = true;
        // Starts the first load right away when the fragment is already visible and no request has
        // finished yet.
        if (userVisible && !isPrepared)
            reload();
    }

    private void setupRecyclerView() {
        BaseRecyclerAdapter<CheckVo> baseAdapter = new BaseRecyclerAdapter<CheckVo>(context, R.layout.report_item_archives, checkList) {
            @Override
            protected void convert(ViewHolder holder, CheckVo data, int position) {
                holder.setText(R.id.name_tv, data.checkName);   //检查名称
                holder.setText(R.id.time_tv, data.reportTime);  //日期
                holder.setText(R.id.item_type_tv, "检查单号");    //检查号类型
                holder.setText(R.id.number_tv, data.checkId);    //检查号
                // Hides the divider only under the last row; with 3 items the divider shows at
                // positions 0 and 1.
                holder.setVisible(R.id.divider_view, position != checkList.size() - 1);

                // Tapping a row opens the check detail screen, passing that item and the family
                // record as parcelables.
                RxViewUtils.throttledClicks(holder.getConvertView(), o -> ARouter.getInstance().build("/report/CheckDetailActivity")
                        .withParcelable("checkVo", data)
                        .withParcelable("familyVo", familyVo)
                        .navigation());
            }
        };
        // The load-more wrapper reports scrolling to the end back to this fragment through
        // onLoadMore.
        adapter = new LoadMoreAdapter<>(baseAdapter);
        adapter.setLoadMoreListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Wraps the list so that loading, empty and error states can be shown in its place.
        loadViewHelper = new LoadViewHelper(recyclerView);
    }

    /**
     * 懒加载
     */
    @Override
    protected void loadData() {
        // Loads only when the views are ready and while no request has finished yet.
        if (isLoaded && !isPrepared)
            reload();
    }

    private void reload() {
        loadViewHelper.showLoading();
        // Created on first use and then reused for every page, which is also the object onDestroy
        // cancels.
        if (requestHelper == null) {
            requestHelper = new ApiRequest();
        }

        // Restarts paging at page 1 and resets the load-more wrapper before fetching, so a
        // load-more ended earlier can run again.
        pageNo = 1;

        adapter.resetLoadMore();
        loadCheckReports();
    }

    @Override
    public void onLoadMore() {
        // Ignored while the fragment is not visible, so pageNo advances only when a request is
        // actually sent.
        if (userVisible) {
            pageNo++;
            loadCheckReports();
        }
    }

    private void loadCheckReports() {
        // Asks for one page of 10 reports for the logged-in user's hospital and this emergency
        // number.
        requestHelper.setUrl("auth/outpatient/doc/listCheckReport")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("emergencyNumber", emergencyNumber)
                .addIntParam("pageNo", pageNo)
                .addIntParam("pageSize", 10)
                .setSuccessListener((code, body, header) -> {
                    // A page-1 response replaces the list, so a reload does not append a second
                    // copy of earlier pages.
                    if (pageNo == 1) {
                        checkList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    loadViewHelper.hideLoading();

                    List<CheckVo> list = JSON.parseArray(body, CheckVo.class);
                    if (list != null && list.size() > 0) {
                        checkList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // A short page is the last one: with 23 reports, pages 1 and 2 bring 10
                        // each and page 3 brings 3, which ends load-more.
                        if (list.size() < 10) {
                            ToastUtils.showLongToast("已加载全部");
                            adapter.loadMoreEnd();
                        }
                    } else {
                        // An empty page 1 shows the empty view; an empty later page, such as page
                        // 3 when there are exactly 20 reports, just ends load-more.
                        if (pageNo == 1)
                            loadViewHelper.showEmpty();
                        else {
                            ToastUtils.showLongToast("已加载全部");
                            adapter.loadMoreEnd();
                        }
                    }
                })
                .setFailListener((code, message) -> {
                    // Shows the server message, then offers an error view whose retry runs reload
                    // from page 1.
                    ToastUtils.showShortToast(message);
                    loadViewHelper.showError(v -> reload());
                })
                .setFinishListener(() -> isPrepared = true)
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request when the fragment is destroyed.
        RequestCanceller.cancel(requestHelper);
    }
}

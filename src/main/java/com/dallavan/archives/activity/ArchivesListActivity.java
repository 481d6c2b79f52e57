/*
 * Lists the logged-in family member's outpatient archives in pages of ten, with pull-to-refresh
 * and load-more. Start-up first fetches the contact list and picks the login user. Only a
 * certified member gets the list built; otherwise a dialog offers certification. A refresh resets
 * pageNo to 1 and clears the list when the first page's response arrives, while load-more
 * increments pageNo and appends. Event-bus events reload the family after certification or switch
 * to another member, building the list on first use, and tapping a row opens
 * ArchivesDetailActivity with the member and the archive.
 */
package com.dallavan.archives.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.archives.R;
import com.dallavan.archives.model.ArchivesVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案列表
 */

@Route(path = "/archives/ArchivesListActivity")
public class ArchivesListActivity extends BaseActivity implements LoadMoreAdapter.LoadMoreListener {
    /**
     * Member whose archives are listed. It is set from the contact list or a ChangeFamilyEvent and
     * is read by every page request.
     */
    private FamilyVo family;
    private TextView switchFamilyTv;
    /**
     * True once initArchivesList has run, so the adapter and the load helper are built only once.
     */
    private boolean familyLoaded;
    /**
     * Page to request next. A value of 1 means a refresh, whose response replaces the list.
     */
    private int pageNo = 1;
    private List<ArchivesVo> archivesList = new ArrayList<>();
    private LoadMoreAdapter adapter;
    private ApiRequest familyRequest, archivesRequest;
    /**
     * Every refresh path goes through here: return to page 1, re-enable load-more, then send the
     * request.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            adapter.resetLoadMore();
            loadArchives();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_activity_list);
        initToolbar("云档案");
        loadFamily();
    }

    private void loadFamily() {
        // Dismissing the dialog cancels the contact-list request. Both listeners dismiss it
        // themselves because no finish listener is set.
        showLoadingDialog("正在获取就诊人信息...", () -> RequestCanceller.cancel(familyRequest));
        if (familyRequest == null) {
            familyRequest = new ApiRequest();
        }
        familyRequest.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((requestIdentify, result, message) -> {
                    dismissLoadingDialog();
                    List<FamilyVo> familyList = JSON.parseArray(result, FamilyVo.class);
                    if (familyList != null && familyList.size() > 0) {
                        // The login user is the entry flagged isLoginUser, not simply the first
                        // contact.
                        family = findLoginFamily(familyList);
                        if (family == null) {
                            ToastUtils.showLongToast("未查询到登录用户");
                            return;
                        }
                        switchFamilyTv.setText(family.getName());
                        // An uncertified member gets no list. The dialog leads to certification,
                        // and a later CertificateSuccessEvent reloads the family.
                        if (family.hasCertificated()) {
                            initArchivesList();
                            familyLoaded = true;
                            refreshArchives();
                        } else {
                            showCertificateDialog();
                        }
                    } else {
                        ToastUtils.showShortToast(getString(R.string.common_get_default_family_failed));
                    }
                })
                .setFailListener((errCode, errDesc) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(errDesc);
                })
                .get();
    }

    /**
     * Returns the first contact flagged as the login user, or null when no contact is.
     */
    protected FamilyVo findLoginFamily(List<FamilyVo> familyList) {
        for (FamilyVo family : familyList) {
            if (family.isLoginUser()) {
                return family;
            }
        }
        return null;
    }

    private void showCertificateDialog() {
        // The dialog is not cancelable, so the user must choose. Confirming opens the certificate
        // screen with the current member.
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("就诊人" + family.realname + "还未认证，现在去认证吗？")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", family).navigation();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void initArchivesList() {
        BaseRecyclerAdapter<ArchivesVo> archivesAdapter = new BaseRecyclerAdapter<ArchivesVo>(mContext, R.layout.archives_item_list, archivesList) {
            @Override
            protected void convert(ViewHolder holder, ArchivesVo archives, int position) {
                holder.setText(R.id.dept_tv, archives.departmentName);
                holder.setText(R.id.time_tv, archives.diagnosisDate);
                holder.setText(R.id.doc_tv, archives.doctorName);
                holder.setText(R.id.disease_tv, archives.diagnosisName);
                // Only familyVo and archivesVo are passed, so the detail screen's source stays 0
                // and opens its first tab.
                RxViewUtils.throttledClicks(holder.getConvertView(), v ->
                        ARouter.getInstance().build("/archives/ArchivesDetailActivity").withParcelable("familyVo", family)
                                .withParcelable("archivesVo", archives)
                                .navigation()
                );
            }
        };
        adapter = new LoadMoreAdapter<>(archivesAdapter);
        adapter.setLoadMoreListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // Uses the inherited mLoadViewHelper, so the loading, empty and error views cover the
        // refresh layout. refreshArchives needs this set first.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void refreshArchives() {
        // The request object is created lazily here, so loadArchives must not run before the first
        // refreshArchives.
        mLoadViewHelper.showLoading();
        if (archivesRequest==null) {
            archivesRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page; loadArchives appends its results to archivesList.
        pageNo++;
        loadArchives();
    }

    private void loadArchives() {
        // The page size of 10 sent here must match the size checks in the success listener.
        // historyRecordType is fixed at 2.
        archivesRequest.setUrl("auth/outpatient/doc/listHistoryRecord")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", family.patientcode)
                .addIntParam("pageNo", pageNo)
                .addIntParam("pageSize", 10)
                .addIntParam("historyRecordType", 2)
                .setSuccessListener((requestIdentify, result, message) -> {
                    // The old list is cleared only when the first page answers, so rows stay
                    // visible during a refresh.
                    if (pageNo == 1) {
                        archivesList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    mLoadViewHelper.showContent();
                    List<ArchivesVo> list = JSON.parseArray(result, ArchivesVo.class);
                    if (list != null && list.size() > 0) {
                        archivesList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // A short page ends load-more. With 25 records the pages return 10, 10 and
                        // 5, and the third ends it. With exactly 20, the third page comes back
                        // empty and the else branch ends it.
                        if (list.size() < 10) {
                            ToastUtils.showLongToast("已加载全部");
                            adapter.loadMoreEnd();
                        }
                    } else {
                        // An empty first page shows the empty view, and its retry runs a full
                        // refresh.
                        if (pageNo == 1) {
                            mLoadViewHelper.showEmpty(refreshListener);
                        } else {
                            ToastUtils.showLongToast("已加载全部");
                            adapter.loadMoreEnd();
                        }
                    }
                })
                .setFailListener((errCode, errDesc) -> {
                    ToastUtils.showShortToast(errDesc);
                    // Any failure, even on a later page, swaps in the error view. Its retry
                    // restarts from page 1.
                    mLoadViewHelper.showError(v -> refreshArchives());
                })
                .setFinishListener(() -> mLoadViewHelper.hideLoading())
                .get();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        // Once the family is loaded, this action view also shows the current member's name.
        switchFamilyTv = (TextView) menu.findItem(R.id.item_common).getActionView();
        switchFamilyTv.setText("切换就诊人");
        RxViewUtils.throttledClicks(switchFamilyTv, v ->
                ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isNeedToSelectCard", false).navigation()
        );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both requests. Either may still be null if its load never ran.
        RequestCanceller.cancel(familyRequest);
        RequestCanceller.cancel(archivesRequest);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "CertificateSuccessEvent":
                // Only a true payload reloads the contact list.
                if ((Boolean) event.data) {
                    loadFamily();
                }
                break;
            case "ChangeFamilyEvent":
                family = (FamilyVo) event.data;
                switchFamilyTv.setText(family.getName());
                // A member picked before any list was built, such as after an uncertified start,
                // gets the list set up first.
                if (familyLoaded) {
                    refreshArchives();
                } else {
                    initArchivesList();
                    familyLoaded = true;
                    refreshArchives();
                }
                break;
        }
    }
}

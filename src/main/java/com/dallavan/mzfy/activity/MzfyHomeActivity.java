/*
 * Lists the outpatient expense records of the chosen family member. The list is set up and loaded
 * only when onFamilyChosen runs or a ChangeFamilyEvent arrives. Each of these shows the member's
 * name, builds the list from the ViewStub on the first call only, and then calls loadList, which
 * replaces itemList with the records fetched for that member. Tapping a row opens
 * MzfyDetailActivity through ARouter, passing the family and the record as Parcelable extras. A
 * CertificateSuccessEvent for the last family member reloads the family info.
 */
package com.dallavan.mzfy.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ToolbarUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.model.MzfyVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/mzfy/MzfyHomeActivity")
public class MzfyHomeActivity extends BaseChangeFamilyActivity {

    private TextView nameView;
    private ViewStub viewStub;
    private RecyclerView recyclerView;

    private BaseRecyclerAdapter<MzfyVo> itemAdapter;
    private ApiRequest httpRequest;
    private List<MzfyVo> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzfy_activity_home);
        needToSelectCard = false;

        setupToolbar();// 设置沉浸状态栏

        initChangeFamily();// 切换就诊人部分

        // The list is not loaded here. loadList runs only from onFamilyChosen or from a
        // ChangeFamilyEvent.
        loadFamilyInfo();
    }

    private void setupToolbar() {
        ToolbarUtils.translucentStatusBar(this);
        initToolbar(getString(R.string.mzfy));
        ToolbarUtils.setNavigationIcon(mToolbar, R.drawable.base_back_white);
        ToolbarUtils.addStatusBarPadding(this, mToolbar);
        nameView = (TextView) findViewById(R.id.name_tv);
    }

    /**
     * 获取就诊人列表后再初始化
     */
    private void initLoadView() {
        // A non-null viewStub marks the list as already built. Later family changes then reuse the
        // same adapter and load helper, because a ViewStub can be inflated only once.
        if (viewStub != null) {
            return;
        }
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        viewStub.inflate();
        // mLoadViewHelper exists only after this line. Both callers run initLoadView before
        // loadList for that reason.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
        initRecycler();
    }

    private void initRecycler() {
        itemAdapter = new BaseRecyclerAdapter<MzfyVo>(mContext, R.layout.mzfy_item_cost_list,
                itemList) {

            @Override
            protected void convert(ViewHolder holder, MzfyVo vo, int position) {
                holder.setText(R.id.date_tv, vo.getDate());
                holder.setText(R.id.status_tv, vo.invoiceStatus);

                TextView amountView = (TextView) holder.getView(R.id.amount_tv);
                try {
                    double cost = Double.parseDouble(vo.costAmount);
                    // If costAmount does not parse, the error is logged and the amount view's text
                    // is cleared.
                    amountView.setText(PriceFormatter.formatPrice(cost, 12, 16));
                } catch (Exception e) {
                    amountView.setText("");
                    LogUtils.error("TAG", e.getMessage());
                }

                // Hides the divider only on the last row. With 4 records, row 3 has no divider.
                holder.setVisible(R.id.divider_view, position != itemList.size() - 1);

                // The handler captures this row's vo, and it reads the family field at the time of
                // the tap. The detail screen therefore gets the record shown in the row and the
                // member chosen at that moment.
                RxViewUtils.throttledClicks(holder.getConvertView(), view -> {
                    ARouter.getInstance().build("/mzfy/MzfyDetailActivity")
                            .withParcelable("familyVo", family)
                            .withParcelable("mzfyVo", vo).navigation();
                });
            }
        };
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(itemAdapter);
    }

    private void initChangeFamily() {
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout),
                view -> startChangeFamilyActivity());
    }

    private void loadList() {
        mLoadViewHelper.showLoading("门诊费用查询中...");
        if (httpRequest == null) {
            httpRequest = new ApiRequest();
        }
        httpRequest
                .setUrl("auth/outpatient/listOutpatientExpenses")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("patientMedicalCardType", "")
                .addParam("patientMedicalCardNumber", "")
                .setSuccessListener((code, body, extra) -> {
                    List<MzfyVo> list = JSON.parseArray(body, MzfyVo.class);
                    // A null or empty result shows the empty state and leaves itemList unchanged.
                    // Only the load view switches.
                    if (list == null || list.size() <= 0) {
                        mLoadViewHelper.showEmpty();
                        return;
                    }
                    itemList.clear();
                    itemList.addAll(list);
                    itemAdapter.notifyDataSetChanged();
                    // Scrolls back to the top so a newly chosen member's records start at the
                    // first row.
                    recyclerView.scrollToPosition(0);
                    mLoadViewHelper.showContent();
                })
                .setFailListener((code, msg) -> {
                    ToastUtils.showShortToast(msg);
                    // Retry runs loadList again for whatever family is current at that time.
                    mLoadViewHelper.showError(view -> loadList());
                })
                .get();
    }

    @Override
    protected void onFamilyChosen() {
        // Relies on the base class having set family before it calls this method.
        nameView.setText(family.realname);
        initLoadView();
        loadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(httpRequest);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "CertificateSuccessEvent":// 认证成功
                // event.data must be a Boolean here, because the cast to boolean throws on null or
                // on any other type.
                boolean isLastFamily = (boolean) event.data;
                if (isLastFamily) {
                    // 重新获取当前就诊人列表
                    loadFamilyInfo();
                }
                break;
            case "ChangeFamilyEvent":// 就诊人变更
                // The event carries the new FamilyVo. It replaces the field, and the same steps as
                // onFamilyChosen follow.
                family = (FamilyVo) event.data;
                nameView.setText(family.realname);
                initLoadView();
                loadList();
                break;
        }
    }
}

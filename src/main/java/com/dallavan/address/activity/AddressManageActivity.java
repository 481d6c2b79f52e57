/*
 * Lists the user's shipping addresses and lets them pick one, edit one, add a new one or delete
 * several. The list endpoint's result flows through refreshListener into addressList, the
 * adapter's backing list. The editing flag is copied onto each AddressVo's isEditing, which
 * convert uses to show selection icons and adjust the layout, while isSelected marks rows for
 * deletion. Tapping a row posts ChangeAddressEvent with that address and closes the screen; add
 * and edit open AddressEditActivity, whose success events trigger a reload through onEventBus.
 * onCreate must bind views before loadAddresses, because mLoadViewHelper is created in
 * setupRecyclerView.
 */
package com.dallavan.address.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.address.R;
import com.dallavan.address.model.AddressVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/address/AddressManageActivity")
public class AddressManageActivity extends BaseActivity {

    /**
     * Manage/cancel toggle, add button and delete button, switched by toggleEditMode.
     */
    private TextView managerTv, addAddressTv, deleteTv;

    private BaseRecyclerAdapter<AddressVo> addressAdapter;
    /**
     * The same instance is handed to the adapter, so a refresh clears and refills it rather than
     * replacing it.
     */
    private List<AddressVo> addressList = new ArrayList<>();
    private boolean editing; // 是否处于编辑状态

    /**
     * Each is created on first use and cancelled in onDestroy.
     */
    private ApiRequest listRequest, deleteRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity_manage);

        bindViews();
        bindClickListeners();
        loadAddresses();
    }

    private void bindViews() {
        managerTv = (TextView) findViewById(R.id.manager_tv);
        addAddressTv = (TextView) findViewById(R.id.add_address_tv);
        deleteTv = (TextView) findViewById(R.id.delete_tv);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        addressAdapter = new BaseRecyclerAdapter<AddressVo>(mContext, R.layout.address_item_select, addressList) {

            @Override
            protected void convert(ViewHolder holder, AddressVo vo, int position) {
                holder.setText(R.id.name_tv, vo.consigneeName);
                holder.setText(R.id.mobile_tv, vo.consigneePhone);
                holder.setText(R.id.address_tv, vo.getAddress());
                // The icon shows the selection state and is visible only in edit mode.
                holder.setImageResource(R.id.select_iv, vo.isSelected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                holder.setVisible(R.id.select_iv, vo.isEditing);

                // 根据编辑状态调整边距和姓名宽度
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) holder.getView(R.id.item_layout)).getLayoutParams();
                // The left margin is 0 in edit mode and dp_15 otherwise.
                params.setMargins(vo.isEditing ? 0 : ResourceUtils.getDimensionPixels(R.dimen.dp_15) , 0, 0 , 0);
                setNameMaxWidth((TextView) holder.getView(R.id.name_tv), vo.isEditing);

                // Tapping the icon flips this item's selection and rebinds the whole list.
                holder.setOnClickListener(R.id.select_iv, v -> {
                    vo.isSelected = !vo.isSelected;
                    notifyDataSetChanged();
                });

                // Opens the edit screen in modify mode, passing this address as a Parcelable.
                RxViewUtils.throttledClicks(holder.getView(R.id.address_edt_iv), view -> {
                    ARouter.getInstance()
                            .build("/address/AddressEditActivity")
                            .withParcelable("addressVo", vo)
                            .withBoolean("isModify", true)
                            .navigation();
                });

                // A tap on the row posts ChangeAddressEvent carrying this address and closes the
                // screen. This listener is set in edit mode too; there, only the icon changes the
                // selection.
                RxViewUtils.throttledClicks(holder.getConvertView(), view -> {
                    EventBus.getDefault().post(new Event("ChangeAddressEvent", vo));
                    finish();
                });
            }
        };

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(addressAdapter);
        // Pull-to-refresh uses the same listener as the initial load.
        SwipeRefreshUtils.setupSwipeRefresh(mSwipeRefreshLayout, refreshListener);
        // Wraps the swipe layout so loading, content, empty and error states can replace one
        // another.
        mLoadViewHelper = new LoadViewHelper(mSwipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(mSwipeRefreshLayout);
    }

    private void setNameMaxWidth(TextView tv, boolean isEditing) {
        // The limit is the screen width minus dp_95, dp_52, and either dp_52 in edit mode or dp_15
        // otherwise. With a 1080 px screen and these dimens at 285, 156, 52-sized 156 and 45 px,
        // the limit is 483 px in edit mode and 594 px otherwise.
        tv.setMaxWidth(ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_95) - ResourceUtils.getDimensionPixels(R.dimen.dp_52) - ResourceUtils.getDimensionPixels(isEditing ? R.dimen.dp_52 : R.dimen.dp_15));
    }

    private void bindClickListeners() {
        // back
        RxViewUtils.throttledClicks(findViewById(R.id.back_iv), view -> finish());

        // manager 管理/取消
        RxViewUtils.throttledClicks(managerTv, view -> toggleEditMode());

        // add address 添加地址
        RxViewUtils.throttledClicks(addAddressTv, view -> {
            // Opens the edit screen with isModify false and no address, so it starts as an empty
            // add form.
            ARouter.getInstance()
                    .build("/address/AddressEditActivity")
                    .withBoolean("isModify", false)
                    .navigation();
        });

        // delete address 删除地址信息
        RxViewUtils.throttledClicks(deleteTv, view -> {
            // At least one address must be selected; the request is sent only after the user
            // confirms in a dialog.
            if (!hasSelectedAddress()) {
                ToastUtils.showLongToast("请选择要删除的地址");
                return;
            }

            MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(mContext);
            builder.setMessage("您确定要删除吗？")
                    .setCancelable(true)
                    .setPositiveButton("确定", (dialog, i) -> {
                        dialog.dismiss();
                        deleteSelectedAddresses();
                    })
                    .setNegativeButton("取消", (dialog, i) -> dialog.dismiss())
                    .create().show();
        });
    }

    /**
     * Stops scanning at the first selected address.
     */
    private boolean hasSelectedAddress() {
        boolean hasSelectedAddress = false;
        for (AddressVo vo : addressList) {
            if (vo.isSelected) {
                hasSelectedAddress = true;
                break;
            }
        }

        return hasSelectedAddress;
    }

    private void loadAddresses() {
        // Shows the full-page loading view and makes sure listRequest exists before the shared
        // refresh path uses it; its finish listener hides the loading view.
        mLoadViewHelper.showLoading();
        if (listRequest == null)
            listRequest = new ApiRequest();
        refreshListener.onRefresh();
    }

    private void deleteSelectedAddresses() {
        showLoadingDialog("删除中...", () -> RequestCanceller.cancel(deleteRequest));
        if (deleteRequest == null)
            deleteRequest = new ApiRequest();
        // Selected ids are sent as one comma-separated "id" parameter. On success, edit mode is
        // toggled and the list reloads.
        deleteRequest.setUrl("auth/ainfo/shippingAddress/delete")
                .addParam("id", selectedAddressIds())
                .setSuccessListener((code, data, msg) -> {
                    ToastUtils.showLongToast("删除成功");
                    // Delete is offered through deleteTv, which toggleEditMode shows only while
                    // editing, so this toggle normally returns to browse mode.
                    toggleEditMode();
                    refreshListener.onRefresh();
                }).setFailListener((code, msg) -> {
            ToastUtils.showShortToast(msg);
        }).setFinishListener(this::dismissLoadingDialog).get();
    }

    /**
     * 设置地址的编辑状态
     */
    private void updateEditingState() {
        for (AddressVo vo : addressList) {
            // Applies the screen-wide flag to every item so convert can draw each row for the
            // current mode.
            vo.isEditing = editing;
        }
    }

    /**
     * 获取要删除的地址id集合
     */
    private String selectedAddressIds() {
        StringBuilder ids = new StringBuilder();
        for (AddressVo addressVo : addressList) {
            if (addressVo.isSelected) {
                ids.append(addressVo.id);
                ids.append(",");
            }
        }

        // Drops the trailing comma, so selected ids 3 and 7 give "3,7," and then "3,7". The only
        // caller runs after hasSelectedAddress, so at least one id and one comma exist.
        return ids.substring(0, ids.toString().length() - 1);
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Flips the mode, copies it onto the items, rebinds the list, then swaps the toggle label
        // and which bottom button is visible.
        editing = !editing;
        updateEditingState();
        addressAdapter.notifyDataSetChanged();
        managerTv.setText(editing ? "取消" : "管理");
        addAddressTv.setVisibility(editing ? View.GONE : View.VISIBLE);
        deleteTv.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the initial load, pull-to-refresh, the empty-view retry, delete success and the
     * edit screen's events.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            listRequest.setUrl("auth/ainfo/shippingAddress/list")
                    .setSuccessListener((code, data, msg) -> {
                        List<AddressVo> tempAddressList = JSON.parseArray(data, AddressVo.class);
                        // On a non-empty result the list contents are replaced, and the current
                        // editing flag is reapplied to the newly parsed items before rebinding.
                        if (tempAddressList != null && tempAddressList.size() > 0) {
                            managerTv.setVisibility(View.VISIBLE);
                            addressList.clear();
                            addressList.addAll(tempAddressList);
                            updateEditingState();
                            addressAdapter.notifyDataSetChanged();
                            mLoadViewHelper.showContent();
                        } else {
                            // A null or empty result hides the manage toggle and shows the empty
                            // view, whose retry runs this listener again.
                            managerTv.setVisibility(View.GONE);
                            mLoadViewHelper.showEmpty(refreshListener, "暂无收获地址");
                        }
                    }).setFailListener((code, msg) -> {
                ToastUtils.showLongToast(msg);
                // The error view's retry goes through loadAddresses, so the loading view is shown
                // again.
                mLoadViewHelper.showError(v -> loadAddresses());
            }).setFinishListener(() -> mLoadViewHelper.hideLoading()).get();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(listRequest);
        RequestCanceller.cancel(deleteRequest);
    }

    @Override
    public void onEventBus(Event event) {
        // Both success events from the edit screen reload the list; any other event name is
        // ignored here.
        if (TextUtils.equals(event.name, "AddAddressSuccessEvent")) {
            refreshListener.onRefresh();
        }

        if (TextUtils.equals(event.name, "ModifyAddressSuccessEvent")) {
            refreshListener.onRefresh();
        }
    }
}

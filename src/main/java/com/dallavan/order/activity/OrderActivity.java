/*
 * Shows all orders of one patient in three tabs: drug delivery, lab tests and examinations. With
 * an injected familyVo the tabs appear at once; otherwise the contact list is fetched, the entry
 * of the logged-in user is picked, and the tabs are shown only if that person is certified, else a
 * certification prompt appears. Each tab fragment gets familyVo and its source number, 1 to 3, in
 * its arguments. A later patient change or a successful certification arrives as an event, and the
 * tabs are then either refreshed or, guarded by tabsShown, shown for the first time.
 */
package com.dallavan.order.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.order.R;
import com.dallavan.order.fragment.CheckItemListFragment;
import com.dallavan.order.fragment.DrugSendListFragment;
import com.dallavan.order.fragment.InspectItemListFragment;

import java.util.List;

/**
 * 全部订单
 * 页面说明：查看全部订单
 * 功能说明：展示所有服务项目
 */
@Route(path = "/order/OrderActivity")
public class OrderActivity extends BaseThreeTabActivity {

    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    /**
     * Tab to open, numbered 1 to 3 like the source values the fragments receive; showTabs
     * subtracts one to get the pager index.
     */
    @Autowired(name = "source")
    int source;//订单来源

    /**
     * Set once the tab stub has been inflated; a later family change then refreshes the fragments
     * instead of inflating again.
     */
    private boolean tabsShown;

    /**
     * Created on the first contact-list request and reused after that; it is cancelled from the
     * loading dialog and in onDestroy.
     */
    private ApiRequest httpClient;

    private TextView changeFamilyText;

    private DrugSendListFragment drugSendFragment;
    private InspectItemListFragment inspectItemFragment;
    private CheckItemListFragment checkItemFragment;

    private TextView tipsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_all_order_forms);
        initToolbar("全部订单");

        if (familyVo == null) {
            loadFamilyList();
        } else {
            showTabs();
        }
    }

    private void loadFamilyList() {
        // Cancelling the loading dialog cancels the request through the shared client.
        showLoadingDialog("正在获取就诊人信息...", () -> RequestCanceller.cancel(httpClient));
        if (httpClient == null) {
            httpClient = new ApiRequest();
        }
        httpClient.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((code, response, message) -> {
                    dismissLoadingDialog();
                    List<FamilyVo> family = JSON.parseArray(response, FamilyVo.class);
                    // A null or empty list ends with a toast, and the tabs stay as they were.
                    if (family == null || family.size() <= 0) {
                        ToastUtils.showShortToast(getString(R.string.common_get_default_family_failed));
                        return;
                    }
                    //查找本人
                    familyVo = findLoginFamily(family);
                    // No contact is marked as the login user, so there is no patient to show
                    // orders for.
                    if (familyVo == null) {
                        ToastUtils.showLongToast("未查询到登录用户");
                        return;
                    }
                    // changeFamilyText is set in onCreateOptionsMenu, so the menu must already
                    // exist when this response arrives.
                    changeFamilyText.setText(familyVo.getName());

                    // An uncertified patient gets the certification prompt instead of the tabs; a
                    // CertificateSuccessEvent carrying true reloads this list.
                    if (familyVo.hasCertificated()) {
                        if (tabsShown) {
                            refreshFamilyFragments();
                        } else {
                            showTabs();
                        }
                    } else {
                        showCertificateDialog();
                    }
                })
                .setFailListener((code, message) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(message);
                }).get();
    }

    /**
     * 查找登录账户对应的就诊人
     */
    protected FamilyVo findLoginFamily(List<FamilyVo> families) {
        for (FamilyVo family : families) {
            if (family.isLoginUser()) {
                return family;
            }
        }
        return null;
    }

    private void showTabs() {
        ViewStub container = (ViewStub) findViewById(R.id.view_stub);
        // A ViewStub can be inflated only once, so callers check tabsShown before they come here.
        container.inflate();
        tabsShown = true;

        // tips_tv lives inside the stub's layout and can only be found after inflation.
        tipsTextView = (TextView) findViewById(R.id.tips_tv);

        // These inherited setup calls run only after inflation, with the tab views in place.
        initViews();
        bindTabClicks();
        setFragments(createFirstFragment(), createSecondFragment(), createThirdFragment());
        // Example: source 3 selects pager item 2, the examinations tab.
        viewPager.setCurrentItem(source - 1);
        // Called directly so the tip text is also set for the first tab shown.
        onTabSelected(viewPager.getCurrentItem());
    }

    private void showCertificateDialog() {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("就诊人" + familyVo.realname + "还未认证，现在去认证吗？")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // The patient goes to certification along with the current FamilyVo.
                    ARouter.getInstance()
                            .build("/family/CertificateActivity")
                            .withParcelable("familyVo", familyVo)
                            .navigation();
                }).create().show();
    }

    @Override
    protected Fragment createFirstFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", familyVo);
        bundle.putInt("source", 1);
        // Each factory keeps its fragment in a field so refreshFamilyFragments can hand it a new
        // patient later.
        drugSendFragment = new DrugSendListFragment();
        drugSendFragment.setArguments(bundle);
        return drugSendFragment;
    }

    @Override
    protected Fragment createSecondFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", familyVo);
        bundle.putInt("source", 2);
        inspectItemFragment = new InspectItemListFragment();
        inspectItemFragment.setArguments(bundle);
        return inspectItemFragment;
    }

    @Override
    protected Fragment createThirdFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", familyVo);
        bundle.putInt("source", 3);
        checkItemFragment = new CheckItemListFragment();
        checkItemFragment.setArguments(bundle);
        return checkItemFragment;
    }

    @Override
    protected void onTabSelected(int position) {
        String tips = "";
        // Positions 1 and 2 share the lab and examination tip; any other position leaves the tip
        // empty.
        switch (position) {
            case 0:
                tips = getString(R.string.order_tips_of_express);
                break;
            case 1:
                tips = getString(R.string.order_tips_of_inspect_check);
                break;
            case 2:
                tips = getString(R.string.order_tips_of_inspect_check);
                break;
        }
        tipsTextView.setText(tips);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        // The menu item's action view is both the button that switches patient and the place where
        // the current patient's name is shown once loaded.
        changeFamilyText = (TextView) menu.findItem(R.id.item_common).getActionView();
        changeFamilyText.setText("切换就诊人");
        RxViewUtils.throttledClicks(changeFamilyText, view ->
                ARouter.getInstance()
                        .build("/family/ChangeFamilyActivity")
                        .withBoolean("isNeedToSelectCard", false)// 代表不需要选择就诊卡
                        .navigation()
        );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(httpClient);
    }

    @Override
    public void onEventBus(Event event) {
        // ChangeFamilyEvent carries the new FamilyVo; CertificateSuccessEvent carries a boolean,
        // and only true triggers a reload.
        switch (event.name) {
            case "ChangeFamilyEvent":
                familyVo = (FamilyVo) event.data;
                changeFamilyText.setText(familyVo.getName());
                // No tabs exist yet if no patient was found before, so they are inflated here
                // rather than refreshed.
                if (tabsShown) {
                    refreshFamilyFragments();
                } else {
                    showTabs();
                }
                break;
            case "CertificateSuccessEvent":
                boolean success = (boolean) event.data;
                if (success) {
                    loadFamilyList();
                }
                break;
        }
    }

    /**
     * Needs showTabs to have run, because the three fragment fields are set only when the tabs are
     * created.
     */
    private void refreshFamilyFragments() {
        drugSendFragment.setFamily(familyVo);
        inspectItemFragment.setFamilyVo(familyVo);
        checkItemFragment.setFamily(familyVo);
    }

    @Override
    protected String getLeftTabTitle() {
        return "药品配送";
    }

    @Override
    protected String getCenterTabTitle() {
        return "检验项目";
    }

    @Override
    protected String getRightTabTitle() {
        return "检查项目";
    }
}

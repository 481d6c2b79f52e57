/*
 * Shows the pending and paid bills of one patient (a FamilyVo) in two tabs. onCreate fetches the
 * patient list and picks either the patient matching the passed-in card or the logged-in user. For
 * a certified patient, the first success inflates the tab area, and later refreshes only push the
 * patient into the existing fragments. An uncertified patient gets a certification prompt instead.
 * EventBus events drive the follow-ups: reload after certification, switch patient, refresh after
 * payment, or jump to the paid tab.
 */
package com.dallavan.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.BaseCardVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.pay.R;
import com.dallavan.pay.fragment.PayedFragment;
import com.dallavan.pay.fragment.ToPayFragment;

import java.util.List;

@Route(path = "/pay/PayHomeActivity")
public class PayHomeActivity extends BaseTwoTabActivity {
    //true为云支付，false为诊间支付
    @Autowired(name = "isCloud")
    boolean isCloud;
    //指定的就诊卡，为空时使用登录用户
    @Autowired(name = "baseCardVo")
    BaseCardVo baseCardVo;
    //初始选中的标签页，0为待支付，1为已支付
    @Autowired(name = "source")
    int source;

    private TextView nameTv;

    private FamilyVo familyVo;
    private ToPayFragment toPayFragment;
    private PayedFragment payedFragment;
    /**
     * True once showPayTabs has run, so it means "tabs and fragments exist". From then on,
     * loadFamilyList and ChangeFamilyEvent call updateFragments instead of inflating again.
     */
    private boolean certificated;

    /**
     * One request object serves every retry of loadFamilyList and is cancelled in onDestroy.
     */
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_home);

        initViews2();

        initChangeFamilyButton();

        loadFamilyList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-entering an existing instance always returns to tab 0, the pending-payment tab.
        viewPager.setCurrentItem(0);
    }

    private void initViews2() {
        String toolbarTitle = isCloud ? "云支付" : "诊间支付";
        initToolbar(toolbarTitle);
        nameTv = (TextView) findViewById(R.id.name_tv);
        // mLoadViewHelper toggles load_layout between loading, error-with-retry and content states
        // for loadFamilyList.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    private void initChangeFamilyButton() {
        // The chosen patient comes back as a ChangeFamilyEvent handled in onEventBus, not as an
        // activity result.
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout),
                v -> ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isNeedToSelectCard", false).navigation());
    }

    /**
     * 获取就诊人列表
     * 有指定的就诊卡时选出对应的就诊人，否则选出登录用户
     */
    private void loadFamilyList() {
        mLoadViewHelper.showLoading("就诊人信息获取中...");
        if (request == null) {
            request = new ApiRequest();
        }
        request.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((code, response, extra) -> {
                    dismissLoadingDialog();

                    List<FamilyVo> familyVoList=JSON.parseArray(response, FamilyVo.class);
                    // A null or empty parse result means no patient data. It shows the retry view,
                    // and retry calls loadFamilyList again.
                    if (familyVoList != null&&familyVoList.size()>0) {
                        familyVo = selectFamily(familyVoList);
                        // The list is non-empty but no entry matches the card or the login user.
                        if (familyVo == null) {
                            ToastUtils.showLongToast("未查询到用户数据");
                            mLoadViewHelper.showError(v->loadFamilyList());
                            return;
                        }

                        mLoadViewHelper.showContent();

                        nameTv.setText(familyVo.realname);

                        if (familyVo.hasCertificated()) {
                            // A ViewStub can be inflated only once, so a reload after the tabs
                            // exist (for example after CertificateSuccessEvent) must only update
                            // the fragments.
                            if (certificated) {
                                updateFragments();
                            } else {
                                showPayTabs();
                            }

                            certificated = true;
                        } else {
                            // certificated stays false here. Approving the dialog opens
                            // certification, whose CertificateSuccessEvent reloads this list.
                            showCertificateDialog();
                        }
                    } else {
                        mLoadViewHelper.showError(v->loadFamilyList());
                        ToastUtils.showShortToast(getString(R.string.common_get_default_family_failed));
                    }
                })
                .setFailListener((code, message) -> {
                    // Network failure shows the same retry view as an empty list, plus the server
                    // message.
                    mLoadViewHelper.showError(v->loadFamilyList());
                    ToastUtils.showShortToast(message);
                })
                .get();
    }

    /**
     * Requires familyVo to be set, because both fragments copy it into their arguments. It runs at
     * most once per activity, guarded by certificated.
     */
    private void showPayTabs() {
        ((ViewStub) findViewById(R.id.view_stub)).inflate();

        initViews();

        bindTabClicks();

        setFragments(createLeftFragment(), createRightFragment());

        // source comes from the launch extra: 0 opens pending payments, 1 opens paid bills.
        viewPager.setCurrentItem(source);
    }

    /**
     * With a card given, returns the first patient whose cardtype and idcard both equal the
     * card's. For example, card type "1" with idcard "X" picks the first entry that has both.
     * Without a card, returns the first entry flagged as the login user. Returns null when nothing
     * matches.
     */
    protected FamilyVo selectFamily(List<FamilyVo> familyVoList){
        FamilyVo selectFamily=null;
        if (baseCardVo != null) {
            for (FamilyVo one:familyVoList) {
                if(one.cardtype.equals(baseCardVo.cardtype)&&one.idcard.equals(baseCardVo.idcard)){
                    selectFamily=one;
                    break;
                }
            }
        } else {
            for (FamilyVo one:familyVoList) {
                if(one.isLoginUser()){
                    selectFamily=one;
                    break;
                }
            }
        }
        return selectFamily;
    }

    /**
     * 如果未认证
     * 则弹出认证的对话框
     */
    private void showCertificateDialog() {
        // Only approving the dialog leaves this screen, opening CertificateActivity with the
        // current patient. Cancelling leaves the loading view already switched to content.
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("就诊人" + familyVo.realname + "还未认证，现在去认证吗？")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    ARouter.getInstance().build("/family/CertificateActivity")
                            .withParcelable("familyVo", familyVo)
                            .navigation();
                })
                .create().show();
    }

    @Override
    protected String getLeftTitle() {
        return "待支付";
    }

    @Override
    protected String getRightTitle() {
        return "已支付";
    }

    @Override
    protected Fragment createLeftFragment() {
        // The reference is kept so updateFragments can later push a new patient into the same
        // fragment.
        toPayFragment = new ToPayFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", familyVo);
        bundle.putBoolean("isCloud", isCloud);
        toPayFragment.setArguments(bundle);
        return toPayFragment;
    }

    @Override
    protected Fragment createRightFragment() {
        payedFragment = new PayedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", familyVo);
        bundle.putBoolean("isCloud", isCloud);
        payedFragment.setArguments(bundle);
        return payedFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only cloud payment gets the "payment notes" action. It opens PayInstructionActivity on
        // the server base URL plus "/app/#/paytip".
        if (isCloud) {
            getMenuInflater().inflate(R.menu.common_menu_tv, menu);
            TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
            tv.setText("支付说明");
            RxViewUtils.throttledClicks(tv,
                    v -> {
                        String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
                        String url = baseUrl + "/app/#/paytip";
                        ARouter.getInstance().build("/pay/PayInstructionActivity")
                                .withString("title", "支付说明")
                                .withString("url", url)
                                .navigation();
                    });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending patient-list request so its listeners do not run after destruction.
        RequestCanceller.cancel(request);
        // Starts MainTabActivity when BaseApplication reports it is not alive, so closing this
        // screen does not leave the app without that screen.
        if (!BaseApplication.getInstance().isMainTabAlive) {
            ARouter.getInstance().build("/app/MainTabActivity").navigation();
        }
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "CertificateSuccessEvent":
                // The event payload is a Boolean. Only true triggers a reload.
                boolean refresh = (boolean) event.data;
                if (refresh) {
                    loadFamilyList();
                }
                break;

            case "ChangeFamilyEvent":
                // The event payload is the newly chosen FamilyVo. Its certification is not checked
                // on this path.
                familyVo = (FamilyVo) event.data;

                nameTv.setText(familyVo.realname);
                if (certificated) {
                    updateFragments();
                } else {
                    showPayTabs();
                    certificated = true;
                }
                break;

            case "PaySuccessEvent":
                // Re-sends the same patient to both fragments so they reload after a payment.
                updateFragments();
                break;

            case "ShowPayedFragmentEvent":
                // Tab 1 is the paid tab.
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Needs both fragments, which exist only after showPayTabs has run.
     */
    private void updateFragments() {
        toPayFragment.setFamilyVo(familyVo);
        payedFragment.updateFamily(familyVo);
    }
}

/*
 * Shows a scrollable tab strip with one page for each prescription of a visit, where each page is
 * a PrescriptionFragment built from one item of the server's list. Depending on the "isFromPay"
 * argument, the list comes from one of two endpoints: the payment path loads as soon as the
 * activity is created, and the other path loads lazily through loadData and the isLoaded and
 * isPrepared flags. Both success handlers fill the fragments list, together with a parallel list
 * of models that the pager reads for tab titles, and then notify the pager. The two lists must
 * stay the same length and order, because getPageTitle indexes both by the same position.
 */
package com.dallavan.archives.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.archives.R;
import com.dallavan.archives.model.PayPrescriptionVo;
import com.dallavan.archives.model.PrescriptionVo;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表
 */
@Route(path = "/archives/PrescriptionTabFragment")
public class PrescriptionTabFragment extends BaseLazyLoadFragment {
    /**
     * Chooses the endpoint, the model list used for titles, and the argument keys handed to each
     * page.
     */
    private boolean fromPay;
    private String emergencyNumber;
    private FamilyVo family;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * The pages the pager shows; entry i belongs to entry i of payPrescriptions or prescriptions.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PayPrescriptionVo> payPrescriptions = new ArrayList<>();
    private List<PrescriptionVo> prescriptions = new ArrayList<>();
    /**
     * Kept as fields so each can be reused on retry and cancelled in onDestroy.
     */
    private ApiRequest payRequest, drugRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.fromPay = getArguments().getBoolean("isFromPay");
            this.emergencyNumber = getArguments().getString("emergencyNumber");
            this.family = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.archives_fragment_prescription_tab, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        isLoaded = true;
        // The payment path loads at once, whether or not the fragment is visible, and it never
        // sets isPrepared.
        if (fromPay)
            loadPayPrescriptions();
        else if (userVisible && !isPrepared)
            loadDrugPrescriptions();
    }

    private void initViews() {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Linking the tabs before the adapter is set still works, because the TabLayout follows
        // the pager's adapter changes and rebuilds its tabs on each notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The adapter reads the fragments list live, so refilling that list and notifying is
        // enough to change the pages.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            // The empty body skips the base class detach, so pages that scroll out of range keep
            // their fragments and views.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from whichever model list matches fromPay, so that list must hold at
                // least as many items as fragments.
                return fromPay ? payPrescriptions.get(position).getTitle() : prescriptions.get(position).title;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The loading, empty and error states wrap the load_layout container, not only the pager.
        loadViewHelper = new LoadViewHelper(rootView.findViewById(R.id.load_layout));
    }

    @Override
    protected void loadData() {
        // The payment path loads from onActivityCreated, so this hook does nothing for it.
        if (fromPay)
            return;
        if (isLoaded && !isPrepared)
            loadDrugPrescriptions();
    }

    private void loadPayPrescriptions() {
        // Repeated calls reuse one request object.
        loadViewHelper.showLoading();
        if (payRequest == null)
            payRequest = new ApiRequest();
        payRequest
                .setUrl("auth/getRecipeDetail")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("visitNo", emergencyNumber)
                .addParam("recipeId", "")
                .setSuccessListener((code, body, extra) -> {
                    // Results replace any earlier list. A retry is offered only after a failure,
                    // when nothing has been added. A null or empty list shows the empty view.
                    List<PayPrescriptionVo> xysVos = JSON.parseArray(body, PayPrescriptionVo.class);
                    if (xysVos != null && xysVos.size() > 0) {
                        // Both parallel lists are cleared together so their positions stay aligned
                        // with each other.
                        payPrescriptions.clear();
                        fragments.clear();
                        payPrescriptions.addAll(xysVos);
                        for (PayPrescriptionVo vo : xysVos) {
                            Bundle args = new Bundle();
                            // These keys are the ones PrescriptionFragment.onCreate reads; the
                            // family model is passed so the page can show patient details.
                            args.putBoolean("isFromPay", fromPay);
                            args.putParcelable("payPrescriptionVo", vo);
                            args.putParcelable("familyVo", family);
                            PrescriptionFragment fragment = new PrescriptionFragment();
                            fragment.setArguments(args);
                            fragments.add(fragment);
                        }
                        // This refreshes both the pages and, through the TabLayout link, the tab
                        // titles.
                        pagerAdapter.notifyDataSetChanged();
                        loadViewHelper.showContent();
                    } else {
                        loadViewHelper.showEmpty();
                    }
                })
                .setFailListener((code, message) -> {
                    ToastUtils.showShortToast(message);
                    // The retry reruns the same payment request.
                    loadViewHelper.showError(v -> loadPayPrescriptions());
                })
                .get();
    }

    private void loadDrugPrescriptions() {
        loadViewHelper.showLoading();
        if (drugRequest == null)
            drugRequest = new ApiRequest();
        drugRequest
                .setUrl("auth/outpatient/doc/getDrugPrescriptions")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("emergencyNumber", emergencyNumber)
                .setSuccessListener((code, body, extra) -> {
                    // Here, unlike the payment path, nothing is cleared before new items are
                    // added.
                    List<PrescriptionVo> drugVos = JSON.parseArray(body, PrescriptionVo.class);
                    if (drugVos != null && drugVos.size() > 0) {
                        prescriptions.addAll(drugVos);
                        for (PrescriptionVo vo : drugVos) {
                            Bundle args = new Bundle();
                            // No family model is passed on this path, which is fine because
                            // PrescriptionFragment reads it only when fromPay is true.
                            args.putBoolean("isFromPay", fromPay);
                            args.putParcelable("prescriptionVo", vo);
                            PrescriptionFragment fragment = new PrescriptionFragment();
                            fragment.setArguments(args);
                            fragments.add(fragment);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        loadViewHelper.showContent();
                    } else {
                        loadViewHelper.showEmpty();
                    }
                })
                .setFailListener((code, message) -> {
                    ToastUtils.showShortToast(message);
                    // isPrepared still becomes true after a failure, so only this retry button,
                    // not a visibility change, reloads the list.
                    loadViewHelper.showError(v -> loadDrugPrescriptions());
                })
                .setFinishListener(() -> isPrepared = true)
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled, since either may have been used on this path.
        RequestCanceller.cancel(payRequest);
        RequestCanceller.cancel(drugRequest);
    }
}

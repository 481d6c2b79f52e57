/*
 * Binds the home fragment's view fields for ButterKnife: the constructor looks up each view by id
 * in the given root and assigns it to the matching fragment field, and unbind clears them again.
 * HomeFragment keeps the returned Unbinder and calls unbind in onDestroyView, after which the
 * fields are null.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.common.view.InterceptSwipeRefreshLayout;
import com.dallavan.hlwyy.pub.R;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled; unbind sets this to null, which is how a repeated unbind
     * is detected.
     */
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent or the view has
        // another type, so the layout must contain all twelve ids.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", InterceptSwipeRefreshLayout.class);
        target.mHospTv = Utils.findRequiredViewAsType(source, R.id.hosp_tv, "field 'mHospTv'", TextView.class);
        target.mBannerIv = Utils.findRequiredViewAsType(source, R.id.banner_iv, "field 'mBannerIv'", ImageView.class);
        target.mRechargeLayout = Utils.findRequiredViewAsType(source, R.id.recharge_layout, "field 'mRechargeLayout'", LinearLayout.class);
        target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.convenientBanner, "field 'mConvenientBanner'", ConvenientBanner.class);
        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", LinearLayout.class);
        target.mAppointLayout = Utils.findRequiredViewAsType(source, R.id.appoint_layout, "field 'mAppointLayout'", LinearLayout.class);
        target.mCloudLayout = Utils.findRequiredViewAsType(source, R.id.cloud_layout, "field 'mCloudLayout'", LinearLayout.class);
        target.mZyReportIv = Utils.findRequiredViewAsType(source, R.id.zy_report_iv, "field 'mZyReportIv'", ImageView.class);
        target.mInventoryIv = Utils.findRequiredViewAsType(source, R.id.inventory_iv, "field 'mInventoryIv'", ImageView.class);
        target.mPrepayIv = Utils.findRequiredViewAsType(source, R.id.prepay_iv, "field 'mPrepayIv'", ImageView.class);
        target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'mFlowLayout'", FlowLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
        target.mSwipeRefreshLayout = null;
        target.mHospTv = null;
        target.mBannerIv = null;
        target.mRechargeLayout = null;
        target.mConvenientBanner = null;
        target.mTopLayout = null;
        target.mAppointLayout = null;
        target.mCloudLayout = null;
        target.mZyReportIv = null;
        target.mInventoryIv = null;
        target.mPrepayIv = null;
        target.mFlowLayout = null;
    }
}

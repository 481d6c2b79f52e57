/*
 * Connects MyFragment's fourteen view fields to views in the inflated layout, and clears them
 * again on unbind. The constructor looks up each id in source and casts the view to the field's
 * type; unbind nulls the same fields. MyFragment keeps this object as its Unbinder and calls
 * unbind in onDestroyView.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.hlwyy.pub.R;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses it to detect a repeated
   * call.
   */
  private MyFragment target;

  @UiThread
  public MyFragment_ViewBinding(MyFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has another
    // type, so the layout must contain all fourteen ids.
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", RelativeLayout.class);
    target.mHeaderIv = Utils.findRequiredViewAsType(source, R.id.header_iv, "field 'mHeaderIv'", CircleImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
    target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.login_tv, "field 'mLoginTv'", RoundTextView.class);
    target.mCertificateIv = Utils.findRequiredViewAsType(source, R.id.certificate_iv, "field 'mCertificateIv'", ImageView.class);
    target.mMyFamilyLayout = Utils.findRequiredViewAsType(source, R.id.my_family_layout, "field 'mMyFamilyLayout'", LinearLayout.class);
    target.mRecordAppointLayout = Utils.findRequiredViewAsType(source, R.id.record_appoint_layout, "field 'mRecordAppointLayout'", LinearLayout.class);
    target.mCompleteInfoLayout = Utils.findRequiredViewAsType(source, R.id.complete_info_layout, "field 'mCompleteInfoLayout'", LinearLayout.class);
    target.mFzpyLayout = Utils.findRequiredViewAsType(source, R.id.fzpy_layout, "field 'mFzpyLayout'", LinearLayout.class);
    target.mZxwzLayout = Utils.findRequiredViewAsType(source, R.id.zxwz_layout, "field 'mZxwzLayout'", LinearLayout.class);
    target.mGyjlLayout = Utils.findRequiredViewAsType(source, R.id.gyjl_layout, "field 'mGyjlLayout'", LinearLayout.class);
    target.mAccountQueryLayout = Utils.findRequiredViewAsType(source, R.id.account_query_layout, "field 'mAccountQueryLayout'", LinearLayout.class);
    target.mAboutLayout = Utils.findRequiredViewAsType(source, R.id.about_layout, "field 'mAboutLayout'", LinearLayout.class);
    target.mSettingLayout = Utils.findRequiredViewAsType(source, R.id.setting_layout, "field 'mSettingLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so any later unbind throws instead of nulling
    // again.
    this.target = null;

    // Nulling the fields drops the references to the destroyed view hierarchy; any later access
    // from MyFragment sees null.
    target.mTopLayout = null;
    target.mHeaderIv = null;
    target.mNameTv = null;
    target.mLoginTv = null;
    target.mCertificateIv = null;
    target.mMyFamilyLayout = null;
    target.mRecordAppointLayout = null;
    target.mCompleteInfoLayout = null;
    target.mFzpyLayout = null;
    target.mZxwzLayout = null;
    target.mGyjlLayout = null;
    target.mAccountQueryLayout = null;
    target.mAboutLayout = null;
    target.mSettingLayout = null;
  }
}

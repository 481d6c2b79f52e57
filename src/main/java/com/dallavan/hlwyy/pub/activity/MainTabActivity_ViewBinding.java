/*
 * Binds the tab layout view into MainTabActivity's field and clears it again on unbind.
 */
package com.dallavan.hlwyy.pub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.hlwyy.pub.R;
import com.flyco.tablayout.CommonTabLayout;

public class MainTabActivity_ViewBinding implements Unbinder {
  private MainTabActivity target;

  @UiThread
  public MainTabActivity_ViewBinding(MainTabActivity target, View source) {
    this.target = target;

    // Throws if R.id.tabLayout is missing from the source view.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", CommonTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTabActivity target = this.target;
    // Target is nulled on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
  }
}

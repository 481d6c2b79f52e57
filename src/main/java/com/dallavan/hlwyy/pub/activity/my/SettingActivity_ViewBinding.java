/*
 * ButterKnife binding for SettingActivity. The constructor looks up the four views by id in the
 * source view and assigns them to the activity's fields, failing when a view is missing or has the
 * wrong type. unbind clears those fields and drops the target.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.hlwyy.pub.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // The quoted field description names the field in the error raised when this lookup fails.
        target.mAccountSettingLayout = Utils.findRequiredViewAsType(source, R.id.account_setting_layout, "field 'mAccountSettingLayout'", LinearLayout.class);
        target.mSuggestLayout = Utils.findRequiredViewAsType(source, R.id.suggest_layout, "field 'mSuggestLayout'", LinearLayout.class);
        target.mExitTv = Utils.findRequiredViewAsType(source, R.id.exit_tv, "field 'mExitTv'", TextView.class);
        target.mRemindIv = Utils.findRequiredViewAsType(source, R.id.remind_iv, "field 'mRemindIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        // A null target marks bindings that are already cleared, so a second unbind throws instead
        // of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAccountSettingLayout = null;
        target.mSuggestLayout = null;
        target.mExitTv = null;
        target.mRemindIv = null;
    }
}

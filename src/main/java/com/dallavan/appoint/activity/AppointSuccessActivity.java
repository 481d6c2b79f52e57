/*
 * Confirmation screen after a booking; its single throttled button opens the appointment records
 * and finishes, so going back from the records does not return here.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;

@Route(path = "/appoint/AppointSuccessActivity")
public class AppointSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_success);
        initViews();
        initListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.appoint_success));
    }

    private void initListeners() {
        RxViewUtils.throttledClicks(findViewById(R.id.appoint_record_tv),
                v -> {
                    // No isCloud extra is passed, so the records screen's injected isCloud stays
                    // false.
                    ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
                    finish();
                });
    }
}

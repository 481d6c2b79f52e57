/*
 * Shows appointment records in two tabs: a DjzFragment on the left and an AllAppointFragment on
 * the right, laid out by BaseTwoTabActivity. onCreate sets the toolbar, builds both fragments
 * around one Bundle carrying isCloud, and hands them to the base class. Event-bus messages then
 * either close the screen or refresh both tabs.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.fragment.AllAppointFragment;
import com.dallavan.appoint.fragment.DjzFragment;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.base.BaseTwoTabActivity;

@Route(path = "/appoint/AppointRecordActivity")
public class AppointRecordActivity extends BaseTwoTabActivity {
    private DjzFragment djzFragment;
    private AllAppointFragment allAppointFragment;

    /**
     * Filled from the "isCloud" Intent extra by this activity's injector class. It stays false
     * when the extra is absent and is copied into args before either fragment is created.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record);

        setupViews();

        initListeners();
    }

    private void setupViews() {
        initToolbar(getString(R.string.appoint_record));
        // Must run before setFragments, because getLeftFragment and getRightFragment dereference
        // the fragment fields and args; reversing the order would throw a NullPointerException.
        initFragments();
        initViews();
        setFragments(getLeftFragment(), getRightFragment());
    }

    private void initFragments() {
        args = new Bundle();
        args.putBoolean("isCloud", isCloud);

        djzFragment = new DjzFragment();
        allAppointFragment = new AllAppointFragment();
    }

    @Override
    protected String getLeftTitle() {
        return getString(R.string.appoint_djz);
    }

    @Override
    protected String getRightTitle() {
        return getString(R.string.appoint_all_appoint);
    }

    @Override
    protected Fragment getLeftFragment() {
        // Both tabs receive the same Bundle instance, so each reads the same isCloud value.
        djzFragment.setArguments(args);
        return djzFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        allAppointFragment.setArguments(args);
        return allAppointFragment;
    }

    private void refreshFragments() {
        djzFragment.refresh();
        // The right tab is refreshed through refreshIfLoaded, while the left tab is always
        // refreshed.
        allAppointFragment.refreshIfLoaded();
    }

    @Override
    public void onEventBus(Event event) {
        // AppointSuccessEvent closes the screen. Cancel, pay and evaluate success events all
        // reload both tabs. Any other event name is ignored.
        if ("AppointSuccessEvent".equals(event.name)) {
            finish();
            return;
        }

        if ("CancelAppointSuccessEvent".equals(event.name)) {
            refreshFragments();
            return;
        }

        if ("PaySuccessEvent".equals(event.name)) {
            refreshFragments();
            return;
        }

        if ("EvaluateSuccessEvent".equals(event.name)) {
            refreshFragments();
            return;
        }
    }
}

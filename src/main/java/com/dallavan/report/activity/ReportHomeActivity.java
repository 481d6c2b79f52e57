/*
 * Entry screen for reports: it shows the chosen family member's name and opens either the
 * inspection or the check report list for them, passing on the source it was launched with. The
 * family member arrives through the base class's family field via loadFamilyInfo and
 * onFamilyChosen. Event bus messages either replace that member or, after a successful
 * certification, reload it.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.report.R;

@Route(path = "/report/ReportHomeActivity")
public class ReportHomeActivity extends BaseChangeFamilyActivity {
    @Autowired(name = "source")
    int source;
    private TextView nameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_home);

        needToSelectCard = false;
        setupViews();
        bindClickListeners();
        loadFamilyInfo();
    }

    private void setupViews() {
        // source 1 picks the report_mz_report title; any other value, including the default 0,
        // picks report_zy_report.
        initToolbar(getString(source == 1 ? R.string.report_mz_report : R.string.report_zy_report));
        nameTextView = findViewById(R.id.name_tv);
    }

    private void bindClickListeners() {
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), v -> startChangeFamilyActivity());
        RxViewUtils.throttledClicks(findViewById(R.id.inspect_layout), v -> {
            openReportPage("/report/InspectReportActivity");
        });
        RxViewUtils.throttledClicks(findViewById(R.id.check_layout), v -> {
            openReportPage("/report/CheckReportActivity");
        });
    }

    private void openReportPage(String path) {
        // Opening a list requires a chosen family member for whom hasCertificated is true.
        // Otherwise a long toast shows the common_select_jzr_please string and nothing is opened.
        if (family != null && family.hasCertificated()) {
            ARouter.getInstance()
                    .build(path)
                    .withInt("source", source)
                    .withParcelable("familyVo", family)
                    .navigation();
        } else {
            ToastUtils.showLongToast(getString(R.string.common_select_jzr_please));
        }
    }

    @Override
    protected void onFamilyChosen() {
        nameTextView.setText(family.realname);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "ChangeFamilyEvent":
                // The event's data is cast to FamilyVo and replaces family directly, so the name
                // updates without reloading family info.
                family = (FamilyVo) event.data;
                nameTextView.setText(family.realname);
                break;
            case "CertificateSuccessEvent":
                // Only a true payload reloads family info; false does nothing, and any other event
                // name is ignored.
                if ((Boolean) event.data) {
                    loadFamilyInfo();
                }
                break;
        }
    }
}

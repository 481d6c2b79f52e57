/*
 * Home screen of the hospitalization section: shows the selected family member's name and opens
 * that member's current-stay fees or stay history. The family field and the member-change screen
 * come from BaseChangeFamilyActivity; onCreate clears needToSelectCard, builds the views and click
 * handlers, then calls loadFamilyInfo. onFamilyChosen shows the member's name. Event-bus messages
 * either switch to a new member directly or reload the member after a certification succeeds.
 */
package com.dallavan.inventory.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.inventory.R;

/**
 * 住院主页
 */
@Route(path = "/inventory/InventoryHomeActivity")
public class InventoryHomeActivity extends BaseChangeFamilyActivity {

    private TextView nameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_home);
        needToSelectCard = false;
        initViews();
        bindClicks();
        loadFamilyInfo();
    }

    private void initViews(){
        initToolbar(getString(R.string.inventory_zy));
        nameTv = findViewById(R.id.name_tv);
    }

    private void bindClicks(){
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), view -> startChangeFamilyActivity());
        // Both destinations receive the member as "familyVo", the key each of their injectors
        // reads.
        RxViewUtils.throttledClicks(findViewById(R.id.this_record_layout), view -> openPage("/inventory/ZyfyActivity"));
        RxViewUtils.throttledClicks(findViewById(R.id.history_record_layout), view -> openPage("/inventory/HistoryRecordsActivity"));
    }

    private void openPage(String path){
        // Opening a page needs a member that has passed hasCertificated; otherwise the user is
        // asked to pick a patient instead.
        if (family != null && family.hasCertificated()){
            ARouter.getInstance().build(path)
                    .withParcelable("familyVo",family)
                    .navigation();
        }else {
            ToastUtils.showLongToast(getString(R.string.common_select_jzr_please));
        }
    }

    @Override
    protected void onFamilyChosen() {
        nameTv.setText(family.realname);
    }

    @Override
    public void onEventBus(Event event) {
        // Event names other than these two are ignored.
        switch (event.name){
            case "ChangeFamilyEvent":
                // The new member is taken straight from the event data, with no reload, and the
                // name label is updated from it.
                family = (FamilyVo) event.data;
                nameTv.setText(family.realname);
                break;
            case "CertificateSuccessEvent":
                // The data is unboxed to a boolean, and only a true value reloads the member.
                boolean success = (boolean) event.data;
                if (success){
                    loadFamilyInfo();
                }
                break;
        }
    }
}

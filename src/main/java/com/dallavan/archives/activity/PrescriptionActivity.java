/*
 * Hosts a single prescription fragment, found through the "/archives/PrescriptionTabFragment"
 * route, in frame_layout. It passes the injected fromPay, emergencyNumber and family to that
 * fragment as arguments under the same keys.
 */
package com.dallavan.archives.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.archives.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;

@Route(path = "/archives/PrescriptionActivity")
public class PrescriptionActivity extends BaseActivity {
    @Autowired(name = "isFromPay")
    boolean fromPay;
    @Autowired(name = "emergencyNumber")
    String emergencyNumber;
    @Autowired(name = "familyVo")
    FamilyVo family;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_activity_prescription_tab);
        initFragment();
    }

    private void initFragment() {
        initToolbar("原始处方");
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only when the container is empty. Without this check, copies would stack in the
        // container.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, createFragment()).commit();
        }
    }

    /**
     * Builds the fragment's arguments. The keys match those ArchivesDetailActivity uses when it
     * embeds PrescriptionTabFragment, with isFromPay added.
     */
    private Fragment createFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromPay", fromPay);
        bundle.putString("emergencyNumber", emergencyNumber);
        bundle.putParcelable("familyVo", family);
        Fragment fragment = (Fragment) ARouter.getInstance().build("/archives/PrescriptionTabFragment").navigation();
        fragment.setArguments(bundle);
        return fragment;
    }
}

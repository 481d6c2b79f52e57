/*
 * Shows one medical archive for a family member. The screen has a header with patient and visit
 * details, and a tab pager of electronic case, prescription and report fragments that all receive
 * the same argument Bundle. The family, archives and source fields must already hold the launch
 * extras before onCreate builds the views, because initViews reads them at once. Scrolling the
 * AppBarLayout swaps between the full header and a compact bar, tracked in offsetState so each
 * swap runs once per boundary crossing. Tapping the describe entry in the bar or the options menu
 * loads the disease description once, caches it and shows it in a reusable DiseaseDescribePopup.
 */
package com.dallavan.archives.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.archives.R;
import com.dallavan.archives.fragment.DzblFragment;
import com.dallavan.archives.fragment.PrescriptionTabFragment;
import com.dallavan.archives.model.ArchivesVo;
import com.dallavan.archives.model.DiseaseDescribeVo;
import com.dallavan.archives.popup.DiseaseDescribePopup;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/archives/ArchivesDetailActivity")
public class ArchivesDetailActivity extends BaseActivity {
    /**
     * Index of the tab selected at start. It is 0 when the extra is absent, which opens the first
     * tab, and is passed to setCurrentItem after the adapter is set.
     */
    @Autowired(name = "source")
    int source;
    @Autowired(name = "familyVo")
    FamilyVo family;
    @Autowired(name = "archivesVo")
    ArchivesVo archives;
    /**
     * Pages in tab order. initFragments fills this once before the adapter is attached, and the
     * adapter reads it directly for its count and items.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ActionBar actionBar;
    /**
     * Titles are looked up by page position, so they match the fragments in the order
     * initFragments adds them.
     */
    private static final String[] tabTitles = {"电子病例", "处方单", "检验报告", "检查报告"};
    private TextView titleTv, describeMenuTv, barDescribeTv;
    private AppBarLayout appBarLayout;
    /**
     * Last header state applied by the offset listener. It is null until the first offset
     * callback, so the first collapsed report always applies.
     */
    private AppBarState offsetState;
    private RelativeLayout barLayout;
    private DiseaseDescribePopup diseasePopup;
    /**
     * Cached once a request succeeds with a parsable body. While it is null, a describe tap starts
     * a new load.
     */
    private DiseaseDescribeVo diseaseDescribe;
    /**
     * Created on the first load and reused for later loads and for cancelling.
     */
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_activity_detail);
        initViews();
        initListeners();
    }

    private void initViews() {
        initToolbar("云档案");
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        titleTv = (TextView) findViewById(R.id.title_tv);
        barLayout = (RelativeLayout) findViewById(R.id.bar_layout);
        barDescribeTv = (TextView) findViewById(R.id.bar_describe_tv);
        TextView barNameTv = (TextView) findViewById(R.id.bar_name_tv);
        TextView barDiseaseTv = (TextView) findViewById(R.id.bar_disease_tv);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        TextView sexTv = (TextView) findViewById(R.id.sex_tv);
        TextView ageTv = (TextView) findViewById(R.id.age_tv);
        TextView mzhTv = (TextView) findViewById(R.id.mzh_tv);
        TextView deptTv = (TextView) findViewById(R.id.dept_tv);
        TextView docTv = (TextView) findViewById(R.id.doc_tv);
        TextView diseaseTv = (TextView) findViewById(R.id.disease_tv);
        TextView dateTv = (TextView) findViewById(R.id.date_tv);

        // family and archives are dereferenced without checks, so the activity must be launched
        // with the familyVo and archivesVo extras.
        nameTv.setText(family.getName());
        barNameTv.setText(family.getName());
        barDiseaseTv.setText(archives.diagnosisName);
        sexTv.setText(family.getSex());
        ageTv.setText(family.getAge());
        mzhTv.setText(archives.patientMedicalCardNumber);
        deptTv.setText(archives.departmentName);
        docTv.setText(archives.doctorName);
        diseaseTv.setText(archives.diagnosisName);
        dateTv.setText(archives.diagnosisDate);

        initTabs();
    }

    private void initTabs() {
        initFragments();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // The TabLayout is linked before the adapter exists. It builds its tabs from getPageTitle
        // once setAdapter is called below.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            // Left empty so that pages leaving the offscreen range are never detached. Every
            // fragment keeps its view once it has been created.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }
        });
        // Example: source 1 opens the prescription tab. The ViewPager clamps a larger index to the
        // last page.
        pager.setCurrentItem(source);
    }

    private void initFragments() {
        // One Bundle instance is shared as the arguments of every page, so all pages see the same
        // familyVo and emergencyNumber.
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", family);
        bundle.putString("emergencyNumber", archives.emergencyNumber);
        addFragment(bundle, new DzblFragment());
        addFragment(bundle, new PrescriptionTabFragment());

        // The report pages come from other modules by route. Each is added only when navigation
        // returns a fragment, so the pager holds two to four pages.
        Fragment inspectFragment = (Fragment) ARouter.getInstance().build("/report/InspectReportFragment").navigation();
        Fragment checkFragment = (Fragment) ARouter.getInstance().build("/report/CheckReportFragment").navigation();
        if (inspectFragment != null) {
            addFragment(bundle, inspectFragment);
        }
        if (checkFragment != null) {
            addFragment(bundle, checkFragment);
        }
    }

    private void addFragment(Bundle bundle, Fragment fragment) {
        fragment.setArguments(bundle);
        fragments.add(fragment);
    }

    private void initListeners() {
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());

        // The compact bar and the options-menu entry share the same logic: load the description on
        // first use, then reuse the cached result.
        RxViewUtils.throttledClicks(barDescribeTv, v -> {
            if (diseaseDescribe == null) {
                loadDiseaseDescribe();
            } else {
                showDiseaseDescribe();
            }
        });

        // actionBar must be set before the offset listener is registered, because both header
        // methods call it.
        actionBar = getSupportActionBar();
        assert actionBar != null;
        setupOffsetListener();
    }

    private void loadDiseaseDescribe() {
        // Dismissing the loading dialog cancels the pending request.
        showLoadingDialog(() -> RequestCanceller.cancel(request));
        if (request == null) {
            request = new ApiRequest();
        }
        // The base URL comes from the IAppService found through ARouter, and the visit is
        // identified by archives.hisOrderNumber.
        request.setUrl(ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/demo/diseaseDescribe.json")
                .addParam("hisOrderNumber", archives.hisOrderNumber)
                .setSuccessListener((requestIdentify, result, message) -> {
                    diseaseDescribe = JSON.parseObject(result, DiseaseDescribeVo.class);
                    // A null parse leaves diseaseDescribe null, so the next tap retries the
                    // request.
                    if (diseaseDescribe != null) {
                        showDiseaseDescribe();
                    } else {
                        ToastUtils.showLongToast("未获取到病情描述信息");
                    }
                })
                .setFailListener((errCode, errDesc) -> ToastUtils.showShortToast(errDesc))
                .setFinishListener(this::dismissLoadingDialog)
                .get();

    }

    private void showDiseaseDescribe() {
        // The popup is built once from the first loaded description and reused on later taps.
        if (diseasePopup == null) {
            diseasePopup = new DiseaseDescribePopup(this, diseaseDescribe);
        }
        diseasePopup.show();
    }

    public enum AppBarState {
        EXPANDED,//展开状态
        COLLAPSED,//收缩状态
        MIDDLE//中间状态
    }
    private void setupOffsetListener() {
        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. With a total scroll range of 300, an offset of -300 counts as collapsed and
        // -120 as middle.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            LogUtils.debug("TAG", "verticalOffset=========" + verticalOffset);
            LogUtils.error("TAG", "appBarLayout的可滑动范围:" + appBarLayout1.getTotalScrollRange());
            int scrolledPercentage = appBarLayout1.getTotalScrollRange();
            // The expanded case has no state check, so it re-applies the full header on every
            // zero-offset report.
            if (verticalOffset == 0) {
                //边界为展开状态
                showExpandedHeader();
                offsetState = AppBarState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout1.getTotalScrollRange()) {
                //边界为收缩状态
                if(offsetState!=AppBarState.COLLAPSED) {
                    showCollapsedHeader();
                    offsetState = AppBarState.COLLAPSED;
                }
            } else {
                //中间状态
                if(offsetState!=AppBarState.MIDDLE) {
                    // Leaving the collapsed state restores the full header. Moving from expanded
                    // to middle changes nothing on screen.
                    if (offsetState == AppBarState.COLLAPSED) {
                        showExpandedHeader();
                    }
                    offsetState = AppBarState.MIDDLE;
                }
            }

        });
    }

    private void showExpandedHeader() {
        titleTv.setVisibility(View.VISIBLE);
        // The menu's action view may not exist yet, because onCreateOptionsMenu can run after the
        // first offset callback.
        if (describeMenuTv != null) {
            describeMenuTv.setVisibility(View.VISIBLE);
        }
        barLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hides the title and menu entry, shows the compact name and diagnosis bar, and removes the up
     * arrow. showExpandedHeader reverses all of this.
     */
    private void showCollapsedHeader() {
        titleTv.setVisibility(View.GONE);
        describeMenuTv.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        // The menu item's action view becomes the describe entry. Keeping a reference to it lets
        // the header methods hide and show it.
        describeMenuTv = (TextView) menu.findItem(R.id.item_common).getActionView();
        describeMenuTv.setText("病情描述");
        RxViewUtils.throttledClicks(describeMenuTv, v -> {
            if (diseaseDescribe == null) {
                loadDiseaseDescribe();
            } else {
                showDiseaseDescribe();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight description request. request is still null if no description was
        // ever loaded.
        RequestCanceller.cancel(request);
    }
}

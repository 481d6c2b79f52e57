/*
 * Shows one patient's inpatient costs for a single day. The day starts at yesterday, and the user
 * can step a day back or forward or pick a date, but never today or later. Every date change
 * writes currentDate and calls loadBill, which reuses one ApiRequest, fills the header from the
 * first returned record and rebuilds the expandable cost list held by costAdapter. An AppBarLayout
 * offset listener keeps a three-state value, so the compact bar and the fixed date row are swapped
 * in only when the collapsed state is entered or left. family must be set before loadBill runs in
 * onCreate, because its patient fields become request parameters.
 */
package com.dallavan.inventory.activity;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.adapter.ExpandableItem;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.inventory.R;
import com.dallavan.inventory.adapter.CostAdapter;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;
import com.dallavan.inventory.model.InventoryVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/inventory/ZyfyActivity")
public class ZyfyActivity extends BaseActivity {


    /**
     * Stores the last app bar position, so header changes happen once per transition and not on
     * every offset callback.
     */
    public enum AppBarState{
        EXPANDED,COLLAPSED,MIDDLE
    }


    //请求部分
    private ApiRequest billRequest;


    //Data部分
    @Autowired(name = "familyVo")
    FamilyVo family;
    /**
     * Given to costAdapter once in initViews. loadBill clears and refills this same instance
     * before notifying the adapter.
     */
    private List<ExpandableItem<CostVo, CostDetailVo>> costList = new ArrayList<>();
    /**
     * The day being queried, sent as costDate. The date picker writes it in yyyy-MM-dd form, and
     * the arrow buttons derive it through DateUtils.
     */
    private String currentDate;


    //view部分
    private ImageView beforeIv;
    private ImageView afterIv;
    private TextView dateTv;
    private TextView dayCostTv;
    private ActionBar actionBar;
    private TextView balanceTv;
    private CostAdapter costAdapter;
    private ImageView barBeforeIv;
    private ImageView barAfterIv;
    private TextView titleTv;
    private TextView barTotalCostTv;
    private TextView barBalanceTv;
    private TextView barNameTv;
    private TextView totalCostTv;
    private TextView nameTv;
    private TextView deptTv;
    private TextView inHospNumTv;
    private TextView inHospDateTv;

    private LinearLayout fixedLayout;
    private ImageView fixedBeforeIv;
    private ImageView fixedAfterIv;
    private TextView fixedDateTv;

    private LinearLayout barLayout;
    private TextView fixedDayCostTv;
    /**
     * Null until the first offset callback. If that first callback lands in the middle range, it
     * only records MIDDLE and does not call expandHeader.
     */
    private AppBarState appBarState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_zyfy);
        // Starts one day before the device date, so the first query already obeys the no-today
        // rule that the forward buttons enforce.
        currentDate = DateUtils.getYesterday(new Date());

        // Views must be bound first, because the listeners use beforeIv and the other views, and
        // loadBill writes dateTv and fixedDateTv.
        initViews();
        initListeners();
        loadBill();
    }

    private void initViews() {
        initToolbar(getString(R.string.inventory_zy_cost));
        fixedLayout = findViewById(R.id.fixed_layout);
        barLayout = findViewById(R.id.bar_layout);
        titleTv = findViewById(R.id.title_tv);
        nameTv = findViewById(R.id.name_tv);
        deptTv = findViewById(R.id.dept_tv);
        totalCostTv = findViewById(R.id.total_cost_tv);
        balanceTv = findViewById(R.id.balance_tv);
        barTotalCostTv = findViewById(R.id.bar_total_cost_tv);
        barBalanceTv = findViewById(R.id.bar_balance_tv);
        barNameTv = findViewById(R.id.bar_name_tv);
        inHospNumTv = findViewById(R.id.in_hosp_num_tv);
        inHospDateTv = findViewById(R.id.in_hosp_date_tv);
        dateTv = findViewById(R.id.date_tv);
        dayCostTv = findViewById(R.id.day_cost_tv);
        beforeIv = findViewById(R.id.before_iv);
        afterIv = findViewById(R.id.after_iv);
        fixedDateTv = findViewById(R.id.fixed_date_tv);
        fixedDayCostTv = findViewById(R.id.fixed_day_cost_tv);
        fixedBeforeIv = findViewById(R.id.fixed_before_iv);
        fixedAfterIv = findViewById(R.id.fixed_after_iv);

        costAdapter = new CostAdapter(mContext, costList);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(costAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // loadBill's callbacks switch this helper between its content, empty and error states.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    private void initListeners() {
        actionBar = getSupportActionBar();
        // expandHeader and collapseHeader call actionBar without a null check, so it must be
        // non-null by the first collapse.
        assert actionBar != null;
        initAppBarListener();
        findViewById(R.id.bar_back_iv).setOnClickListener(v -> finish());
        // Stepping back has no lower bound. Each tap moves one day earlier and reloads.
        beforeIv.setOnClickListener(v -> {
            currentDate = DateUtils.getYesterday(currentDate);
            loadBill();
        });
        // The next day is computed first and kept only when isTodayOrLater is false, so
        // currentDate never passes yesterday. For example, when currentDate is yesterday, tomorrow
        // is today, so the toast shows and nothing reloads.
        afterIv.setOnClickListener(v -> {
            String tomorrow = DateUtils.getTomorrow(currentDate);
            if (!DateUtils.isTodayOrLater(tomorrow)){
                currentDate = tomorrow;
                loadBill();
            } else {
                ToastUtils.showLongToast("无法查询今天及以后的住院费用");
            }
        });
        findViewById(R.id.date_tv).setOnClickListener(v -> {
            showDatePicker();
        });

        // The fixed row repeats the same three controls for the collapsed header. Both sets change
        // the same currentDate.
        fixedBeforeIv.setOnClickListener(v -> {
            currentDate = DateUtils.getYesterday(currentDate);
            loadBill();
        });
        fixedAfterIv.setOnClickListener(v -> {
            String tomorrow = DateUtils.getTomorrow(currentDate);
            if (!DateUtils.isTodayOrLater(tomorrow)){
                currentDate = tomorrow;
                loadBill();
            } else {
                ToastUtils.showLongToast("无法查询今天及以后的住院费用");
            }
        });
        findViewById(R.id.fixed_date_tv).setOnClickListener(v ->showDatePicker());
    }

    private void showDatePicker() {
        // The dialog opens on the device's current date, while the cap set below limits selection
        // to yesterday.
        Calendar c = Calendar.getInstance();//获取日历实例
        DatePickerDialog dateDialog = new DatePickerDialog(mContext,R.style.MyDatePickerDialogTheme, (dp, year, month, dayOfMonth) -> {
            String mont, day;
            // DatePicker months are zero-based, so one is added, and month and day are padded to
            // two digits. For example, month 2 and dayOfMonth 7 give "-03-07".
            month += 1;
            if (month < 10) mont = "0" +month;
            else mont = month+"";
            if (dayOfMonth < 10) day = "0" +dayOfMonth;
            else day = dayOfMonth+"";
            currentDate = year+"-"+mont+"-"+day;
            loadBill();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Caps selectable dates by parsing DateUtils.getYesterday with the same yyyy-MM-dd pattern
        // the listener builds.
        dateDialog.getDatePicker()
                .setMaxDate(DateUtils.parseDateWithPattern("yyyy-MM-dd", DateUtils.getYesterday(new Date())).getTime());
        dateDialog.show();
    }

    private void loadBill() {
        // Both date labels change before the request, so they show the requested day even if the
        // call fails.
        dateTv.setText(currentDate);
        fixedDateTv.setText(currentDate);
        // Cancelling the loading dialog cancels the billRequest that is in flight.
        showLoadingDialog("住院费用查询中...",()-> RequestCanceller.cancel(billRequest));
        // One ApiRequest is created lazily and then reused. Each load sets the URL and the
        // parameters on it again.
        if (billRequest == null){
            billRequest = new ApiRequest();
        }
        billRequest.setUrl("auth/onedaybill/listBill")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientCode", family.patientcode)
                    .addParam("patientIdentityCardType", family.cardtype)
                    .addParam("patientIdentityCardNumber", family.idcard)
                    .addParam("costDate", currentDate)
                    .setSuccessListener((code, body, msg) -> {
                        // Only the first parsed InventoryVo is used. A null or empty array goes to
                        // the empty branch.
                        List<InventoryVo> inventoryList = JSON.parseArray(body, InventoryVo.class);
                        if ((inventoryList != null) && (inventoryList.size() > 0)) {
                            InventoryVo inventory = inventoryList.get(0);
                            fillHeader(inventory);
                            List<CostVo> mainCostList = inventory.mainCostList;
                            if ((mainCostList != null) && (mainCostList.size() > 0)){
                                // costList is cleared only here, once non-empty main costs have
                                // arrived.
                                costList.clear();
                                for (int i = 0; i < mainCostList.size(); i ++){
                                    CostVo costVo = mainCostList.get(i);
                                    // The first group is always expanded. The other groups keep
                                    // the isExpanded value parsed from the body.
                                    if (i == 0) costVo.isExpanded = true;
                                    costList.add(new ExpandableItem<>(costVo,costVo.costList, costVo.isExpanded));
                                }
                                costAdapter.notifyDataChanged();
                                mLoadViewHelper.showContent();
                            } else {
                                ToastUtils.showLongToast("未查询到住院费用记录");
                                mLoadViewHelper.showEmpty();
                                // In this branch fillHeader has already run, so the day-cost
                                // labels it just filled are blanked while the other header fields
                                // stay.
                                clearDayCost();
                            }
                        } else {
                            ToastUtils.showLongToast("未查询到住院费用记录");
                            mLoadViewHelper.showEmpty();
                            clearDayCost();
                        }

                    })
                    .setFailListener((errorCode, errorMsg) -> {
                        ToastUtils.showLongToast(errorMsg);
                        clearDayCost();
                        // The error view's retry runs loadBill again with the same currentDate.
                        mLoadViewHelper.showError(v -> {
                            loadBill();
                        });
                    })
                    .setFinishListener(this::dismissLoadingDialog)
                    .get();
    }

    private void clearDayCost() {
        dayCostTv.setText("");
        fixedDayCostTv.setText("");
    }

    /**
     * The expanded header shows totals through String.valueOf, and the bar shows them through
     * PriceFormatter.formatCurrency. Both day-cost labels use formatPrice with 12 and 16.
     */
    private void fillHeader(InventoryVo inventory) {
        //标题部分
        nameTv.setText(inventory.patientName);
        barNameTv.setText(inventory.patientName);
        deptTv.setText(inventory.departmentName);
        totalCostTv.setText(String.valueOf(inventory.totalFee));
        barTotalCostTv.setText(PriceFormatter.formatCurrency(inventory.totalFee));
        balanceTv.setText(String.valueOf(inventory.balance));
        barBalanceTv.setText(PriceFormatter.formatCurrency(inventory.balance));
        inHospNumTv.setText(inventory.inHospitalRecordCode);
        inHospDateTv.setText(inventory.inDate);

        //当日费用
        dayCostTv.setText(PriceFormatter.formatPrice(inventory.totalCost, 12, 16));
        fixedDayCostTv.setText(PriceFormatter.formatPrice(inventory.totalCost, 12, 16));
    }

    private void initAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // verticalOffset is 0 when the bar is fully expanded and reaches minus getTotalScrollRange
        // when it is collapsed, which is why Math.abs is compared.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            //展开
            if (verticalOffset == 0) {
                // Reaching full expansion only records the state. expandHeader already ran when
                // the state left COLLAPSED.
                appBarState = AppBarState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout1.getTotalScrollRange()) {
                if (appBarState != AppBarState.COLLAPSED) {
                    collapseHeader();
                    appBarState = AppBarState.COLLAPSED;
                }
            } else {
                if (appBarState != AppBarState.MIDDLE) {
                    // expandHeader runs only when coming from COLLAPSED. Moving from EXPANDED into
                    // MIDDLE just updates the state.
                    if (appBarState == AppBarState.COLLAPSED) {
                        expandHeader();
                    }
                    appBarState = AppBarState.MIDDLE;
                }
            }
        });
    }

    /**
     * The cast requires mToolbar's layout params to be FrameLayout.LayoutParams, or a
     * ClassCastException is thrown.
     */
    private void setToolbarHeight(int dimesionId) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        params.height = ResourceUtils.getDimensionPixels(dimesionId);
        mToolbar.setLayoutParams(params);
    }

    /**
     * Undoes collapseHeader: the title returns, the compact bar and fixed row hide, and the
     * toolbar goes back to 50dp with the up arrow. The status bar colour change applies only above
     * LOLLIPOP, so API 21 itself is skipped.
     */
    private void expandHeader() {
        titleTv.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        fixedLayout.setVisibility(View.GONE);
        setToolbarHeight(R.dimen.dp_50);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //设置status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtils.enableStatusBarDarkMode(getWindow());
        }
    }

    /**
     * Hides the title, shows the compact bar and fixed date row, sets a 60dp toolbar without the
     * up arrow, and, above LOLLIPOP, uses the main colour with StatusBarUtils dark mode off.
     */
    private void collapseHeader() {
        titleTv.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        fixedLayout.setVisibility(View.VISIBLE);
        setToolbarHeight(R.dimen.dp_60);
        actionBar.setDisplayHomeAsUpEnabled(false);
        //设置status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.main));
            StatusBarUtils.disableStatusBarDarkMode(getWindow());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadBill in onCreate always creates billRequest, so by this point it refers to the last
        // request made.
        RequestCanceller.cancel(billRequest);
    }
}

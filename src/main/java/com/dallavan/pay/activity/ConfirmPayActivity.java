/*
 * Shows an order-confirmation screen for the items in the "selectedToPayList" extra, lets the user
 * choose home delivery or self pickup, and passes the choice to the online payment route. One
 * running totalCost holds the parsed item totals, plus the express fee while home delivery with an
 * address is chosen, plus the decoction fee while that option is ticked; each change is pushed to
 * the bottom pay bar. Three reused ApiRequest objects fetch the decoction fee at start, the
 * express fee after each address event, and pharmacy addresses on self pickup. Optional sections
 * are ViewStubs inflated on first use, so their views stay null until then.
 */
package com.dallavan.pay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.address.model.AddressVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.picker.ListPickerBuilder;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.util.PhoneCaller;
import com.dallavan.map_baidu.BaiduMapNavigator;
import com.dallavan.map_baidu.LocationHelper;
import com.dallavan.map_baidu.LocationPermissionHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.dialog.BoilDrugDialog;
import com.dallavan.pay.model.BoilDrugCostVo;
import com.dallavan.pay.model.ExpressCostVo;
import com.dallavan.pay.model.PharmacyInfoVo;
import com.dallavan.pay.model.PharmacyVo;
import com.dallavan.pay.model.ToPayVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单确认
 */
@Route(path = "/pay/ConfirmPayActivity")
public class ConfirmPayActivity extends BaseActivity {
    /**
     * Package-private so the injector can assign it directly; it keeps its default when the extra
     * is absent.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;
    /**
     * Filled from the "familyVo" extra and only passed on unchanged to the payment route.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    View dividerView;
    private TextView sendTypeText;
    private ViewStub expressAddressStub;
    private ViewStub hospAddressStub;
    private ViewStub boilDrugStub;//代煎煮
    private LinearLayout selectExpressAddressLayout;
    private LinearLayout expressAddressLayout;
    private TextView expressCostText;
    private TextView nameText;
    private TextView mobileText;
    private TextView addressText;
    private LinearLayout hospAddressLayout;
    private BaseRecyclerAdapter<PharmacyInfoVo> pharmacyAdapter;
    private TextView boilDrugCostText;
    private TextView boilDrugPriceText;
    private ImageView boilSelectImage;
    private BottomPayLayout bottomPayLayout;

    /**
     * Set by the first ChangeAddressEvent; from then on the express address views exist and
     * address is non-null, so choosing home delivery can show them directly.
     */
    private boolean hasChangedAddress;

    /**
     * Whether the decoction fee is currently included in totalCost; toggled by the tick image or
     * set by the confirm-time dialog.
     */
    private boolean boilSelected;
    /**
     * With expressCostRemoved, makes sure expressCost is added or subtracted once per delivery
     * switch: home delivery adds only if not applied, self pickup subtracts only if not removed,
     * so picking the same type twice leaves the total unchanged.
     */
    private boolean expressCostApplied;
    private boolean expressCostRemoved;
    /**
     * Limits the decoction reminder to one showing; a second confirm tap goes straight to payment
     * even if the fee was declined.
     */
    private boolean boilDialogShown;

    private ApiRequest expressCostRequest;
    private ApiRequest boilCostRequest;
    private ApiRequest pharmacyAddressRequest;
    private PhoneCaller callDialog;
    private LocationPermissionHelper locationHelper;
    private LocationHelper locationClient;
    private BaiduMapNavigator navigator;

    private List<String> takeDrugTypes;
    /**
     * Null until the user picks a type; iid is the picker index plus one, and iid 2 means home
     * delivery.
     */
    private DictionaryVo sendType;
    private AddressVo address;
    /**
     * The same list instance the pharmacy adapter displays, so it is refilled in place rather than
     * replaced.
     */
    private List<PharmacyInfoVo> pharmacies = new ArrayList<>();
    private ArrayList<ToPayVo> toPayList;
    private double totalCost;
    /**
     * Last express fee from the server; 0 before the first address, after a reply with no fee, or
     * when the fee string does not parse.
     */
    private double expressCost;
    /**
     * True only after the server reports a non-zero decoction item count; gates both the decoction
     * section and the confirm-time reminder.
     */
    private boolean hasBoilDrug;
    private BoilDrugCostVo boilDrugCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_confirm);
        // toPayList must be read first: the total and the decoction query both use it, and
        // initViews needs totalCost for its labels.
        toPayList = getIntent().getParcelableArrayListExtra("selectedToPayList");
        totalCost = calculateTotalCost();
        initViews();
        initListeners();
        // The decoction fee is queried once per creation; its section appears only if the reply
        // has a non-zero count.
        queryBoilDrugCost();
    }

    private void initViews() {
        initToolbar("确认支付");
        dividerView = findViewById(R.id.divider);
        sendTypeText = (TextView) findViewById(R.id.send_type_tv);
        selectExpressAddressLayout = (LinearLayout) findViewById(R.id.select_express_address_layout);
        bottomPayLayout = (BottomPayLayout) findViewById(R.id.bottom_pay_layout);

        TextView totalCostText = (TextView) findViewById(R.id.total_cost_tv);
        // The header label keeps the goods-only total; later fee changes update only the bottom
        // pay bar.
        totalCostText.setText(PriceFormatter.formatPrice(totalCost, 12, 16));
        bottomPayLayout.setAmount(totalCost);
    }

    /**
     * Sums the totalCost strings of the selected items, skipping and logging any that fail to
     * parse; for "12.5" and "3" it returns 15.5, and a null list gives 0.
     */
    private double calculateTotalCost() {
        if (toPayList == null) {
            return 0;
        }
        double count = 0;
        for (ToPayVo payVo : toPayList) {
            try {
                count += Double.parseDouble(payVo.totalCost);
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
        }
        return count;
    }

    private void initListeners() {
        // The picker lists these strings in order, and onDrugTypeSelected maps the clicked index
        // to sendType.iid as index plus one.
        takeDrugTypes = Arrays.asList(getResources().getStringArray(R.array.take_drug_type));
        RxViewUtils.throttledClicks(findViewById(R.id.send_type_layout), view ->
                new ListPickerBuilder(ConfirmPayActivity.this)
                        .setItems(takeDrugTypes)
                        .setOnItemClickListener(ConfirmPayActivity.this::onDrugTypeSelected)
                        .build()
                        .showPicker());

        //重新选择收货地址
        RxViewUtils.throttledClicks(selectExpressAddressLayout, view ->
                ARouter.getInstance()
                        .build("/address/AddressManageActivity")
                        .navigation());

        //点击确认支付
        bottomPayLayout.setOnConfirmClickListener(() -> {
            // Checks run in order: a delivery type, then an address for home delivery, then a
            // one-time decoction reminder; navigation happens only when all pass.
            if (sendType == null) {
                ToastUtils.showLongToast("请选择发药方式");
                return;
            }
            if (sendType.iid == 2 && address == null) {
                ToastUtils.showLongToast("请选择收货地址");
                return;
            }
            // The reminder appears only when a decoction fee exists, it is not ticked and the
            // dialog has not been shown; this tap then returns without paying, so the user must
            // tap confirm again.
            if (hasBoilDrug && !boilSelected && !boilDialogShown) {
                boilDialogShown = true;
                new BoilDrugDialog.Builder(mContext)
                        .setCost(boilDrugCost)
                        .setListener(isSelected -> {
                            // Only the selected case changes the total; declining leaves totalCost
                            // untouched. boilSelectImage is non-null here because hasBoilDrug is
                            // set just before showBoilDrugView inflates that section.
                            boilSelected = isSelected;
                            if (boilSelected) {
                                boilSelectImage.setImageResource(R.drawable.common_icon_selected);
                                try {
                                    totalCost += Double.parseDouble(boilDrugCost.amount);
                                    bottomPayLayout.setAmount(totalCost);
                                } catch (Exception e) {
                                    LogUtils.error("TAG", e.getMessage());
                                }
                            }
                        })
                        .build()
                        .show();
                return;
            }
            //支付
            ARouter.getInstance()
                    .build("/pay/PayOnLineActivity")
                    .withBoolean("isCloud", isCloud)
                    .withParcelable("familyVo", family)
                    .withString("boilSign", boilSelected ? "1" : "0")
                    .withInt("sendType", sendType.iid)
                    .withParcelable("addressVo", address)
                    .withString("identificationNumber", getIdentificationNumbers())
                    .navigation();
        });
    }

    /**
     * 选择取药方式
     *
     * @param position 取药方式在列表中的下标
     */
    private void onDrugTypeSelected(int position) {
        // A fresh DictionaryVo is built per pick; index 1 gives iid 2, the home-delivery branch,
        // and any other index takes the self-pickup branch.
        sendType = new DictionaryVo();
        sendType.title = takeDrugTypes.get(position);
        sendType.iid = position + 1;
        sendTypeText.setText(sendType.title);
        dividerView.setVisibility(View.VISIBLE);
        if (sendType.iid == 2) {//订单快递到家
            // Before any address exists there is no fee to add, so only the select-address prompt
            // is shown; the fee is added later when queryExpressCost succeeds.
            if (!hasChangedAddress) {
                selectExpressAddressLayout.setVisibility(View.VISIBLE);
            } else {
                expressAddressLayout.setVisibility(View.VISIBLE);
                // Re-adds a fee taken out by an earlier self-pickup choice, e.g. total 100 with
                // fee 8 becomes 108 again.
                if (!expressCostApplied) {
                    totalCost += expressCost;
                    expressCostApplied = true;
                    expressCostRemoved = false;
                }
                bottomPayLayout.setAmount(totalCost);
            }
            // hospAddressLayout stays null until the pharmacy stub has been inflated.
            if (hospAddressLayout != null) {
                hospAddressLayout.setVisibility(View.GONE);
            }
        } else {//自助取药
            // Created once and reused so permission results forwarded from
            // onRequestPermissionsResult reach the same instance; a grant starts location.
            if (locationHelper == null) {
                locationHelper = new LocationPermissionHelper(this);
                locationHelper.setOnLocationPermissionGrantedListener(this::startLocation);
            }
            locationHelper.requestLocationPermission();

            selectExpressAddressLayout.setVisibility(View.GONE);
            if (expressAddressLayout != null) {
                expressAddressLayout.setVisibility(View.GONE);
            }
            // On a first self-pickup choice expressCost is still 0, so this subtracts nothing but
            // marks the fee as removed.
            if (!expressCostRemoved) {
                totalCost -= expressCost;
                expressCostApplied = false;
                expressCostRemoved = true;
            }
            bottomPayLayout.setAmount(totalCost);
            // Pharmacy addresses are fetched again on every self-pickup choice.
            queryPharmacyAddress();
        }
    }

    /**
     * 查询快递费用
     */
    private void queryExpressCost() {
        // The loading dialog's cancel action cancels this same request object, which is why it is
        // created once and reused.
        showLoadingDialog("快递费用查询中...", () -> RequestCanceller.cancel(expressCostRequest));
        if (expressCostRequest == null) {
            expressCostRequest = new ApiRequest();
        }
        // Requires address to be non-null; it is called only from the ChangeAddressEvent handler
        // after address is set.
        expressCostRequest
                .setUrl("auth/getExpressCost")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("identificationNumber", getIdentificationNumbers())
                .addParam("province", address.province)
                .addParam("provinceId", address.provinceId)
                .addParam("city", address.city)
                .addParam("cityId", address.cityId)
                .addParam("county", address.county)
                .addParam("countyId", address.countyId)
                .addParam("detailedAddress", address.detailedAddress)
                .addParam("consigneeName", address.consigneeName)
                .addParam("consigneePhone", address.consigneePhone)
                .setSuccessListener((url, result, json) -> {
                    ExpressCostVo expressCostVo = JSON.parseObject(result, ExpressCostVo.class);
                    // Replaces rather than stacks the fee: the previous fee comes out first, e.g.
                    // total 108 with old fee 8 and new fee 12 goes to 100, then 112.
                    totalCost -= expressCost;
                    expressCost = 0;
                    // A null reply or empty fee shows the free-shipping label and leaves the fee
                    // at 0; an unparsable fee is logged, also leaves it at 0, and keeps the
                    // previous label.
                    if (expressCostVo == null || TextUtils.isEmpty(expressCostVo.expressCost)) {
                        expressCostText.setText("包邮");
                    } else {
                        try {
                            expressCost = Double.parseDouble(expressCostVo.expressCost);
                            expressCostText.setText(PriceFormatter.formatPrice(expressCost, 12, 16));
                            totalCost += expressCost;
                        } catch (Exception e) {
                            LogUtils.error("TAG", e.getMessage());
                        }
                    }
                    // Marks the fee as applied so a later self-pickup choice subtracts it once.
                    expressCostApplied = true;
                    expressCostRemoved = false;
                    bottomPayLayout.setAmount(totalCost);
                })
                .setFailListener((errorCode, message) -> {
                    ToastUtils.showShortToast(message);
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 查询代煎药费用
     */
    private void queryBoilDrugCost() {
        showLoadingDialog("代煎费查询中...", () -> RequestCanceller.cancel(boilCostRequest));
        if (boilCostRequest == null) {
            boilCostRequest = new ApiRequest();
        }
        boilCostRequest
                .setUrl("auth/getMachiningChineseHerbalMedicineCost")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("identificationNumber", getIdentificationNumbers())
                .setSuccessListener((url, result, json) -> {
                    BoilDrugCostVo boilDrugCostVo = JSON.parseObject(result, BoilDrugCostVo.class);
                    // Three outcomes: a missing reply or empty count sets hasBoilDrug false; a
                    // count of "0" returns with hasBoilDrug unchanged; any other number stores the
                    // cost and shows the decoction section.
                    if (boilDrugCostVo != null && !TextUtils.isEmpty(boilDrugCostVo.number)) {
                        if (Integer.parseInt(boilDrugCostVo.number) == 0) {
                            return;
                        }
                    } else {
                        hasBoilDrug = false;
                        return;
                    }

                    hasBoilDrug = true;
                    boilDrugCost = boilDrugCostVo;
                    showBoilDrugView();
                })
                .setFailListener((errorCode, message) -> {
                    ToastUtils.showShortToast(message);
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 显示代煎药视图
     */
    private void showBoilDrugView() {
        // The stub doubles as an inflated-once flag: views and the tick listener are set up only
        // on the first call, while the labels below are refreshed each time.
        if (boilDrugStub == null) {
            boilDrugStub = (ViewStub) findViewById(R.id.boil_drug_view_stub);
            boilDrugStub.inflate();
            boilDrugPriceText = (TextView) findViewById(R.id.boil_drug_price_tv);
            boilDrugCostText = (TextView) findViewById(R.id.boil_drug_cost_tv);
            boilSelectImage = (ImageView) findViewById(R.id.select_iv);
            boilSelectImage.setOnClickListener(view -> {
                // Each tap flips the state and adds or subtracts the parsed amount, e.g. total 100
                // with amount "15" goes to 115 and back to 100; an unparsable amount changes only
                // the icon and state.
                boilSelected = !boilSelected;
                if (boilSelected) {
                    boilSelectImage.setImageResource(R.drawable.common_icon_selected);
                    try {
                        totalCost += Double.parseDouble(boilDrugCost.amount);
                    } catch (Exception e) {
                        LogUtils.error("TAG", e.getMessage());
                    }
                } else {
                    boilSelectImage.setImageResource(R.drawable.common_icon_unselected);
                    try {
                        totalCost -= Double.parseDouble(boilDrugCost.amount);
                    } catch (Exception e) {
                        LogUtils.error("TAG", e.getMessage());
                    }
                }
                bottomPayLayout.setAmount(totalCost);
            });
        }
        boilDrugPriceText.setText(boilDrugCost.getPrice());
        try {
            boilDrugCostText.setText(PriceFormatter.formatPrice(Double.parseDouble(boilDrugCost.amount), 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
    }

    /**
     * Joins each item's identificationNumber with commas and drops the trailing one, e.g. "A" and
     * "B" build "A,B," and return "A,B"; expects toPayList to be non-null and non-empty.
     */
    private String getIdentificationNumbers() {
        StringBuilder sb = new StringBuilder();
        for (ToPayVo payVo : toPayList) {
            sb.append(payVo.identificationNumber);
            sb.append(",");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Same comma join for pharmacyId values; duplicates are kept, so two items from one pharmacy
     * send the id twice.
     */
    private String getPharmacyIds() {
        StringBuilder sb = new StringBuilder();
        for (ToPayVo payVo : toPayList) {
            sb.append(payVo.pharmacyId);
            sb.append(",");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    private void queryPharmacyAddress() {
        showLoadingDialog("医院药房地址查询中...", () -> RequestCanceller.cancel(pharmacyAddressRequest));
        if (pharmacyAddressRequest == null) {
            pharmacyAddressRequest = new ApiRequest();
        }
        pharmacyAddressRequest
                .setUrl("auth/getPharmacyAddress")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("pharmacyId", getPharmacyIds())
                .setSuccessListener((url, result, json) -> {
                    PharmacyVo pharmacyVo = JSON.parseObject(result, PharmacyVo.class);
                    // An empty reply keeps the previous pharmacy list and only shows a toast.
                    if (pharmacyVo == null || pharmacyVo.pharmacyInfoList == null || pharmacyVo.pharmacyInfoList.size() <= 0) {
                        ToastUtils.showLongToast("未查询到医院药房地址");
                    } else {
                        pharmacies.clear();
                        pharmacies.addAll(pharmacyVo.pharmacyInfoList);
                        showHospAddressView();
                    }
                })
                .setFailListener((errorCode, message) -> {
                    ToastUtils.showShortToast(message);
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void showHospAddressView() {
        // Inflates the pharmacy section and builds the adapter only once; later calls just show
        // the layout and refresh the rows.
        if (hospAddressStub == null) {
            hospAddressStub = (ViewStub) findViewById(R.id.hosp_address_view_stub);
            hospAddressStub.inflate();
            hospAddressLayout = (LinearLayout) findViewById(R.id.hosp_address_layout);
            initPharmacyAdapter();
        }
        hospAddressLayout.setVisibility(View.VISIBLE);
        pharmacyAdapter.notifyDataSetChanged();
    }

    private void initPharmacyAdapter() {
        pharmacyAdapter = new BaseRecyclerAdapter<PharmacyInfoVo>(mContext, R.layout.pay_item_hosp_address, pharmacies) {
            @Override
            protected void convert(ViewHolder holder, final PharmacyInfoVo item, int position) {
                // Each row shows address plus pharmacy name and the phone; the divider is hidden
                // on the last row only.
                holder.setText(R.id.address_tv, item.address + " " + item.pharmacyName);
                holder.setText(R.id.mobile_tv, item.telephone);
                holder.setVisible(R.id.divider, position != pharmacies.size() - 1);

                // One PhoneCaller is kept and reused so onRequestPermissionsResult can forward the
                // phone permission result to it.
                holder.setOnClickListener(R.id.mobile_tv, view -> {
                    if (callDialog == null) {
                        callDialog = new PhoneCaller(ConfirmPayActivity.this);
                    }
                    callDialog.setPhoneNumber(item.telephone);
                    callDialog.showCallDialog();
                });

                holder.setOnClickListener(R.id.navigation_rtv, view -> {
                    // No client or no fix yet means location has not completed.
                    if (locationClient == null || locationClient.getLastLocation() == null) {
                        ToastUtils.showLongToast("请等待定位完成");
                        return;
                    }
                    // The code treats a longitude of Double.MIN_VALUE as a failed fix and offers
                    // the system location settings instead of navigating.
                    if (locationClient.getLastLocation().getLongitude() == Double.MIN_VALUE) {
                        showGpsDialog();
                        return;
                    }
                    if (navigator == null) {
                        navigator = new BaiduMapNavigator(context);
                    }
                    // Navigates from the last fix to the tapped pharmacy's latitude and longitude,
                    // passing the app name.
                    navigator.openNavigation(locationClient.getLastLocation(),
                            item.latitude, item.longitude, getString(R.string.app_name));
                });
            }
        };
        RecyclerView pharmacyList = (RecyclerView) findViewById(R.id.recyclerview);
        pharmacyList.setLayoutManager(new LinearLayoutManager(mContext));
        pharmacyList.setAdapter(pharmacyAdapter);
    }

    private void showGpsDialog() {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("定位失败，是否打开GPS完成定位？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // Opens the system location-source settings; coming back runs onStart, which
                    // restarts location if a location permission is held.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both helpers get every result; each exists only after its feature was first used, hence
        // the null checks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //回调电话permission结果
        if (callDialog != null) {
            callDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        //回调位置permission结果
        if (locationHelper != null) {
            locationHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Either fine or coarse permission is enough to resume location on each return to the
        // foreground.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocation();
        }
    }

    private void startLocation() {
        if (locationClient == null) {
            locationClient = new LocationHelper();
        }
        // Starts the client only when there is no fix yet or the last one failed, so an existing
        // good fix is reused.
        if (locationClient.getLastLocation() == null
                || locationClient.getLastLocation().getLongitude() == Double.MIN_VALUE) {
            locationClient.start(BaseApplication.getInstance());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationClient != null) {
            // Pairs with onStart so location runs only while the screen is visible.
            locationClient.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the three query objects, each of which may still be null if its query never ran.
        RequestCanceller.cancel(expressCostRequest);
        RequestCanceller.cancel(boilCostRequest);
        RequestCanceller.cancel(pharmacyAddressRequest);
    }

    @Override
    public void onEventBus(Event event) {
        //修改地址后回调
        if (TextUtils.equals(event.name, "ChangeAddressEvent")) {
            hasChangedAddress = true;
            // The event data is cast to AddressVo, so a ChangeAddressEvent must carry one.
            address = (AddressVo) event.data;
            selectExpressAddressLayout.setVisibility(View.GONE);
            // Inflates the express address section once; its change button opens the address
            // manager again, which leads back to this handler.
            if (expressAddressStub == null) {
                expressAddressStub = (ViewStub) findViewById(R.id.express_address_view_stub);
                expressAddressStub.inflate();
                expressAddressLayout = (LinearLayout) findViewById(R.id.express_address_layout);
                expressCostText = (TextView) findViewById(R.id.express_cost_tv);
                nameText = (TextView) findViewById(R.id.name_tv);
                mobileText = (TextView) findViewById(R.id.mobile_tv);
                addressText = (TextView) findViewById(R.id.address_tv);
                View changeAddressLayout = findViewById(R.id.change_address_layout);
                RxViewUtils.throttledClicks(changeAddressLayout, view ->
                        ARouter.getInstance()
                                .build("/address/AddressManageActivity")
                                .navigation());
            }
            expressAddressLayout.setVisibility(View.VISIBLE);
            nameText.setText(address.consigneeName);
            mobileText.setText(address.consigneePhone);
            addressText.setText(address.getAddress());
            // Each address change re-queries the fee, and its success handler swaps the old fee
            // for the new one in totalCost.
            queryExpressCost();
        }
        //支付成功
        if (TextUtils.equals(event.name, "PaySuccessEvent")) {
            // Closes this screen once a payment success event arrives.
            finish();
        }
    }
}

/*
 * Form screen that either adds a new shipping address or changes an existing one. The fields
 * modify and addressVo (Intent extras "isModify" and "addressVo") decide the title and whether the
 * form is prefilled. Choosing a region reuses the AddressPicker, or first fetches the region list
 * when the picker has none. Saving validates the fields in order, posts everything to the
 * addOrUpdate endpoint, broadcasts a success event on EventBus and closes the screen. The
 * province, city and county selections are shared between the prefill, the picker callback and
 * saveAddress.
 */
package com.dallavan.address.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.address.R;
import com.dallavan.address.model.AddressVo;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.address.picker.AddressPicker;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@Route(path = "/address/AddressEditActivity")
public class AddressEditActivity extends BaseActivity {

    /**
     * True when editing an existing address. It switches the title, adds the "id" parameter on
     * save and picks which success event is posted.
     */
    @Autowired(name = "isModify")
    boolean modify; // 是否是修改

    /**
     * Address being edited; read only when modify is true, and a null value is tolerated.
     */
    @Autowired(name = "addressVo")
    AddressVo addressVo; // 收货地址

    private EditText nameEdt, mobileEdt, detailAddressEdt;
    private TextView provinceCityAreaTv;

    /**
     * Created on the first region click and kept afterwards; its own request is cancelled in
     * onDestroy.
     */
    private AddressPicker regionPicker;
    /**
     * Region list from loadRegions, handed to the picker before it is shown.
     */
    private List<CommonAddressVo> regionList;

    /**
     * Current region selection, set by the prefill in initViews or by the picker callback. The
     * region text the save handler checks is only filled alongside these, so they are non-null by
     * the time saveAddress reads them.
     */
    private CommonAddressVo province, city, county;

    /**
     * Created on first use and reused for later calls; both are cancelled in onDestroy.
     */
    private ApiRequest regionRequest, saveRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity_edit);

        initViews();
        bindClickListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Posted 200 ms later rather than called directly, so the keyboard request runs after the
        // activity has finished starting.
        new Handler().postDelayed(() -> KeyboardUtils.showKeyboard(mContext, nameEdt), 200);
        // Puts the mobile field's caret after its last character, for example after a prefilled
        // number in modify mode.
        Editable etext = mobileEdt.getText();
        Selection.setSelection(etext, etext.length());
    }

    private void initViews() {
        initToolbar(modify ? "修改收获地址" : "新增收获地址");
        nameEdt = (EditText) findViewById(R.id.name_edt);
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        detailAddressEdt = (EditText) findViewById(R.id.detail_address_edt);
        provinceCityAreaTv = (TextView) findViewById(R.id.province_city_area_tv);

        // Prefill happens only in modify mode with a non-null address; otherwise the form starts
        // empty and the three selections stay null until the picker sets them.
        if (modify && addressVo != null) {
            province = new CommonAddressVo();
            // A null or empty id becomes 0; any other value is parsed as a decimal integer. The
            // same rule applies to the city and county ids.
            province.id = TextUtils.isEmpty(addressVo.provinceId) ? 0 : Integer.valueOf(addressVo.provinceId);
            province.title = addressVo.province;

            city = new CommonAddressVo();
            city.id = TextUtils.isEmpty(addressVo.cityId) ? 0 : Integer.valueOf(addressVo.cityId);
            city.title = addressVo.city;

            county = new CommonAddressVo();
            county.id = TextUtils.isEmpty(addressVo.countyId) ? 0 : Integer.valueOf(addressVo.countyId);
            county.title = addressVo.county;

            nameEdt.setText(addressVo.consigneeName);
            mobileEdt.setText(addressVo.consigneePhone);
            detailAddressEdt.setText(addressVo.detailedAddress);
            provinceCityAreaTv.setText(addressVo.getProvinceCityAreaStr());
        }
    }

    @SuppressLint("SetTextI18n")
    private void showRegionPicker() {
        // The callback replaces all three selections at once and shows their titles joined with no
        // separator, so titles "A", "B" and "C" display as "ABC".
        regionPicker.setProvinces(regionList).setListener((province, city, county) -> {
            this.province = province;
            this.city = city;
            this.county = county;
            provinceCityAreaTv.setText(this.province.title + this.city.title + this.county.title);
        }).show();
    }

    private void bindClickListeners() {
        // 所在地区
        RxViewUtils.throttledClicks(findViewById(R.id.select_address_layout), view -> {
            KeyboardUtils.hideKeyboard(this);

            if (regionPicker == null)
                regionPicker = new AddressPicker(this);

            // If the picker already holds provinces it opens at once; otherwise the list is
            // fetched first, and the picker opens only if the fetch succeeds.
            if (regionPicker.hasProvinces())
                showRegionPicker();
            else
                loadRegions();
        });

        // 保存地址
        RxViewUtils.throttledClicks(findViewById(R.id.save_tv), view -> {
            // Checks run in the order of the form and stop at the first failure. Each one shows a
            // toast and raises the keyboard on the field at fault; the region check has no text
            // field to focus.
            if (TextUtils.isEmpty(nameEdt.getText().toString().trim())) {
                ToastUtils.showLongToast("请填写收货人姓名");
                KeyboardUtils.showKeyboard(mContext, nameEdt);
                return;
            }

            if (TextUtils.isEmpty(mobileEdt.getText().toString().trim())) {
                ToastUtils.showLongToast("请填写手机号码");
                KeyboardUtils.showKeyboard(mContext, mobileEdt);
                return;
            }

            // The pattern check runs on the trimmed number, only after the empty check has passed.
            if (!RegexUtils.isPhoneNumber(mobileEdt.getText().toString().trim())) {
                ToastUtils.showLongToast("请填写正确的手机号码");
                KeyboardUtils.showKeyboard(mContext, mobileEdt);
                return;
            }

            if (TextUtils.isEmpty(provinceCityAreaTv.getText().toString().trim())) {
                ToastUtils.showLongToast("请选择省、市、区");
                return;
            }

            if (TextUtils.isEmpty(detailAddressEdt.getText().toString().trim())) {
                ToastUtils.showLongToast("请填写街道地址");
                KeyboardUtils.showKeyboard(mContext, detailAddressEdt);
                return;
            }

            // Reached only when all five checks have passed.
            saveAddress();
        });
    }

    private void loadRegions() {
        // Cancelling the loading dialog cancels regionRequest; the finish listener dismisses the
        // dialog whether the request succeeds or fails.
        showLoadingDialog(() -> RequestCanceller.cancel(regionRequest));
        if (regionRequest == null)
            regionRequest = new ApiRequest();

        regionRequest.setUrl("auth/ainfo/getRegionLevelList")
                .addIntParam("pid", 1)
                .setSuccessListener((code, data, msg) -> {
                    // The response data is parsed as a JSON array; a null or empty result is
                    // treated as a failure and the picker is not shown.
                    regionList = JSON.parseArray(data, CommonAddressVo.class);
                    if (regionList != null && regionList.size() > 0) {
                        showRegionPicker();
                    } else {
                        ToastUtils.showLongToast("请求失败");
                    }
                }).setFailListener((code, msg) -> {
            ToastUtils.showLongToast(msg);
        }).setFinishListener(this::dismissLoadingDialog).get();
    }

    private void saveAddress() {
        // Cancelling the dialog cancels saveRequest; the finish listener dismisses the dialog.
        showLoadingDialog("保存中...", () -> RequestCanceller.cancel(saveRequest));
        if (saveRequest == null)
            saveRequest = new ApiRequest();

        // The "id" parameter is sent only in modify mode, so an add request carries no id.
        if (modify && addressVo != null)
            saveRequest.addIntParam("id", addressVo.id);

        // Sends the trimmed text fields together with both the titles and the numeric ids of the
        // three region selections.
        saveRequest.setUrl("auth/ainfo/shippingAddress/addOrUpdate")
                .addParam("consigneeName", nameEdt.getText().toString().trim())
                .addParam("consigneePhone", mobileEdt.getText().toString().trim())
                .addParam("province", province.title)
                .addParam("city", city.title)
                .addParam("county", county.title)
                .addIntParam("provinceId", province.id)
                .addIntParam("cityId", city.id)
                .addIntParam("countyId", county.id)
                .addParam("detailedAddress", detailAddressEdt.getText().toString().trim())
                .setSuccessListener((code, data, msg) -> {
                    ToastUtils.showLongToast(modify ? "修改成功" : "添加成功");
                    // The event name depends on the mode; AddressManageActivity reloads its list
                    // for either name.
                    EventBus.getDefault().post(modify ? new Event("ModifyAddressSuccessEvent") : new Event("AddAddressSuccessEvent"));
                    // The screen closes only on success; on failure the form stays open with its
                    // input.
                    finish();
                }).setFailListener((code, msg) -> {
            ToastUtils.showLongToast(msg);
        }).setFinishListener(this::dismissLoadingDialog).get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still running, including the picker's, and drops the picker.
        RequestCanceller.cancel(regionRequest);
        RequestCanceller.cancel(saveRequest);
        if (regionPicker != null) {
            regionPicker.cancelRequest();
            regionPicker = null;
        }
    }
}

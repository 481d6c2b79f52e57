/*
 * Bottom popup for choosing a province, then a city, then an area. Provinces come from
 * setProvinces; cities and areas are fetched by loadRegions using the id of the last pick as
 * parent, and showLevel copies each result into the cache for the next level and into currentList,
 * which the adapter displays. The level field (1 to 3) decides which list is shown, which
 * selection highlights a row and what a row tap does; the tabs switch level without fetching. A
 * tap at level 3 reports all three picks to the listener and dismisses the popup. Dismissing
 * removes the dimming overlay and resets the selection.
 */
package com.dallavan.address.picker;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.address.R;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区 地址选择弹窗
 */

public class AddressPicker {

    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private TextView provinceTv;
    private TextView cityTv;
    private TextView areaTv;
    private TextView cancelTv;

    /**
     * The adapter is built on the currentList instance, so that list must be cleared and refilled,
     * never reassigned, for changes to appear.
     */
    private BaseRecyclerAdapter<CommonAddressVo> adapter;

    private Activity activity;
    private ViewGroup rootView;
    private View overlayView;
    private OnAddressSelectedListener listener;

    private ApiRequest regionRequest;

    /**
     * cities and areas cache the children of the selected province and city. currentList is the
     * displayed copy of whichever level is active.
     */
    private List<CommonAddressVo> provinces = new ArrayList<>();
    private List<CommonAddressVo> cities = new ArrayList<>();
    private List<CommonAddressVo> areas = new ArrayList<>();
    private List<CommonAddressVo> currentList = new ArrayList<>();
    private CommonAddressVo selectedProvince;
    private CommonAddressVo selectedCity;
    private CommonAddressVo selectedArea;
    // 当前选择层级：1 省，2 市，3 区
    private int level = 1;

    public AddressPicker(Activity activity) {
        this.activity = activity;
        // The decor view is used so the overlay can cover the whole window, action bar included.
        this.rootView = (ViewGroup) activity.getWindow().getDecorView();
        overlayView = new View(this.activity);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Semi-transparent view laid behind the popup; show adds it and the dismiss listener
        // removes it.
        overlayView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.overlay));

        initPopup();
        bindTabClicks();
    }

    private void initPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.address_layout_pw_select, null);
        recyclerView = view.findViewById(R.id.recyclerview);
        loadingBar = view.findViewById(R.id.loading_bar);

        provinceTv = view.findViewById(R.id.province_tv);
        cityTv = view.findViewById(R.id.city_tv);
        areaTv = view.findViewById(R.id.area_tv);
        cancelTv = view.findViewById(R.id.cancel_tv);

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup takes half the screen height.
        popupWindow.setHeight(ScreenUtils.getScreenHeight() / 2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimationBottomToTop);
        // Runs however the popup is dismissed, so each show starts with the overlay gone and
        // nothing selected.
        popupWindow.setOnDismissListener(() -> {
            rootView.removeView(overlayView);
            resetSelection();
        });
        initAdapter();
    }

    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<CommonAddressVo>(activity,
                R.layout.address_item_city_select, currentList) {
            @Override
            protected void convert(ViewHolder viewHolder, CommonAddressVo data, int position) {
                viewHolder.setText(R.id.title_tv, data.title);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        viewHolder.getView(R.id.divider).getLayoutParams();
                // The last row's divider is full width; every other row's divider is indented by
                // dp_15.
                if (position == currentList.size() - 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins((int) activity.getResources().getDimension(R.dimen.dp_15), 0, 0, 0);
                }
                // Highlights the row whose id equals the selection for the active level. For
                // example, at level 2 with a selected city of id 5, only the row with id 5 gets
                // the main color.
                if (level == 1) {
                    viewHolder.setTextColor(R.id.title_tv, ContextCompat.getColor(activity, selectedProvince != null && selectedProvince.id == data.id ? R.color.main : R.color.text_primary));
                }
                if (level == 2) {
                    viewHolder.setTextColor(R.id.title_tv, ContextCompat.getColor(activity, selectedCity != null && selectedCity.id == data.id ? R.color.main : R.color.text_primary));
                }
                if (level == 3) {
                    viewHolder.setTextColor(R.id.title_tv, ContextCompat.getColor(activity, selectedArea != null && selectedArea.id == data.id ? R.color.main : R.color.text_primary));
                }
                RxViewUtils.throttledClicks(viewHolder.getConvertView(), v -> {
                    switch (level) {
                        case 1:
                            provinceTv.setText(data.title);
                            // Tapping the province already selected moves on to its cached cities,
                            // if any were loaded, without a new request.
                            if (selectedProvince != null && selectedProvince.id == data.id && cities.size() > 0) {
                                level = 2;
                                resetTabColors();
                                cityTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
                                currentList.clear();
                                currentList.addAll(cities);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A different province, or one with no cached cities, clears every
                                // deeper pick, cache and tab before fetching its cities. level
                                // stays 1 until the response arrives and showLevel moves it to 2.
                                selectedCity = null;
                                selectedArea = null;
                                cities.clear();
                                areas.clear();
                                cityTv.setText("请选择");
                                areaTv.setText("请选择");
                                cityTv.setVisibility(View.GONE);
                                areaTv.setVisibility(View.GONE);
                                selectedProvince = data;
                                loadRegions();
                            }
                            break;
                        case 2:
                            cityTv.setText(data.title);
                            // Tapping the current city again moves on to its cached areas; any
                            // other choice clears the area and fetches that city's areas.
                            if (selectedCity != null && selectedCity.id == data.id && areas.size() > 0) {
                                level = 3;
                                resetTabColors();
                                areaTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
                                currentList.clear();
                                currentList.addAll(areas);
                                adapter.notifyDataSetChanged();
                            } else {
                                selectedArea = null;
                                areas.clear();
                                areaTv.setText("请选择");
                                areaTv.setVisibility(View.GONE);
                                selectedCity = data;
                                loadRegions();
                            }
                            break;
                        case 3:
                            // The final pick reports province, city and area together, then closes
                            // the popup.
                            selectedArea = data;
                            areaTv.setText(selectedArea.title);
                            if (listener != null) {
                                listener.onAddressSelected(selectedProvince, selectedCity, selectedArea);
                            }
                            popupWindow.dismiss();
                            resetSelection();
                            break;
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the picks, caches and tab labels, but leaves level and currentList as they are; show
     * resets those before the next display.
     */
    private void resetSelection() {
        cities.clear();
        areas.clear();
        selectedProvince = null;
        selectedCity = null;
        selectedArea = null;
        provinceTv.setText("请选择");
        cityTv.setText("请选择");
        areaTv.setText("请选择");
        cityTv.setVisibility(View.GONE);
        areaTv.setVisibility(View.GONE);
        resetTabColors();
        provinceTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
    }

    private void bindTabClicks() {
        // The tabs show the cached list for their level without a request. The city and area tabs
        // are visible only once that level has been loaded.
        provinceTv.setOnClickListener(v -> {
            level = 1;
            resetTabColors();
            provinceTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
            recyclerView.scrollToPosition(0);
            currentList.clear();
            currentList.addAll(provinces);
            adapter.notifyDataSetChanged();
        });
        cityTv.setOnClickListener(v -> {
            level = 2;
            resetTabColors();
            cityTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
            recyclerView.scrollToPosition(0);
            currentList.clear();
            currentList.addAll(cities);
            adapter.notifyDataSetChanged();
        });
        areaTv.setOnClickListener(v -> {
            level = 3;
            resetTabColors();
            areaTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
            recyclerView.scrollToPosition(0);
            currentList.clear();
            currentList.addAll(areas);
            adapter.notifyDataSetChanged();
        });
        cancelTv.setOnClickListener(v -> {
            popupWindow.dismiss();
            resetSelection();
        });
    }

    private void resetTabColors() {
        provinceTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        cityTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        areaTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
    }

    private void loadRegions() {
        showLoading();
        if (regionRequest == null) {
            regionRequest = new ApiRequest();
        }
        regionRequest.setUrl("auth/ainfo/getRegionLevelList")
                .addIntParam("pid", (level == 1 ? selectedProvince : selectedCity).id)
                .setSuccessListener((code, data, message) -> {
                    List<CommonAddressVo> list = JSON.parseArray(data, CommonAddressVo.class);
                    // An empty or unparsable list shows an error toast and leaves the level
                    // unchanged.
                    if (list != null && list.size() > 0) {
                        if (level == 1) {
                            showLevel(2, provinceTv, cityTv, cities, list);
                        } else if (level == 2) {
                            showLevel(3, cityTv, areaTv, areas, list);
                        }
                    } else {
                        ToastUtils.showLongToast("请求失败");
                    }
                })
                .setFailListener((status, message) -> ToastUtils.showLongToast(message))
                .setFinishListener(this::hideLoading)
                .get();
    }

    /**
     * The parameter level and the parameter currentList shadow the fields. lastList is the cache
     * that receives the fetched rows, lastTv is the tab that loses the highlight and currentTv is
     * the tab that gains it.
     */
    private void showLevel(int level, TextView lastTv, TextView currentTv, List<CommonAddressVo> lastList, List<CommonAddressVo> currentList) {
        this.level = level;
        currentTv.setVisibility(View.VISIBLE);
        lastTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        currentTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
        lastList.clear();
        lastList.addAll(currentList);
        recyclerView.scrollToPosition(0);
        this.currentList.clear();
        this.currentList.addAll(lastList);
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // Refuses to open without province data. Otherwise it shows the provinces at level 1,
        // scrolled to the top.
        if (provinces.size() == 0) {
            ToastUtils.showLongToast("province data is null");
            return;
        }
        currentList.clear();
        currentList.addAll(provinces);
        level = 1;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        // The overlay is added to the decor view before the popup is shown, and the dismiss
        // listener removes it again.
        rootView.addView(overlayView);
        popupWindow.showAtLocation(overlayView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public boolean hasProvinces() {
        return provinces.size() > 0;
    }

    public AddressPicker setProvinces(List<CommonAddressVo> provinces) {
        // Stores the list passed in rather than a copy; show and hasProvinces read its size.
        this.provinces = provinces;
        return this;
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    public void cancelRequest() {
        // Lets the host cancel a region fetch that is still in flight.
        RequestCanceller.cancel(regionRequest);
    }

    public AddressPicker setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(CommonAddressVo province, CommonAddressVo city, CommonAddressVo area);
    }
}

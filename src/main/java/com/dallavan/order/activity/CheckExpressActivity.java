/*
 * Shows shipment tracking for one order: each shipment becomes a card holding a nested timeline of
 * route steps. onCreate builds the adapters and the load helper in initViews, then loadData shows
 * loading and runs refreshListener. The same listener also serves pull-to-refresh and the retry
 * from the empty view. Tapping a phone number stores a call Intent in callIntent and opens a
 * confirmation dialog. After that, callPhone either starts the call or requests CALL_PHONE, and
 * the permission result starts the same stored Intent.
 */
package com.dallavan.order.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.order.R;
import com.dallavan.order.model.ExpressRouteVo;
import com.dallavan.order.model.ExpressVo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查快递
 */
@Route(path = "/order/CheckExpressActivity")
public class CheckExpressActivity extends BaseActivity {


    /**
     * Holds the Intent for the number tapped most recently; the dialog, callPhone and the
     * permission callback all act on whatever it holds, so it is set before each dialog is shown.
     */
    private Intent callIntent;

    /**
     * Filled from the Intent extra by the ARouter injector class and sent as a request parameter
     * on every load.
     */
    @Autowired(name = "emergencyNumber")
    String emergencyNumber;

    private ApiRequest httpRequest;

    /**
     * Shared with expressAdapter and updated in place with clear and addAll, so the adapter keeps
     * the same list reference.
     */
    private List<ExpressVo> expressList = new ArrayList<>();

    private BaseRecyclerAdapter<ExpressVo> expressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_check_express);
        // Must run before loadData, which uses the mLoadViewHelper created in initViews.
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar("");
        expressAdapter = new BaseRecyclerAdapter<ExpressVo>(mContext, R.layout.order_item_express_group, expressList) {
            @Override
            protected void convert(ViewHolder holder, ExpressVo vo, int position) {
                holder.setText(R.id.express_company_tv, vo.expressCompany);
                holder.setText(R.id.status_tv, vo.expressStatusName);
                holder.setText(R.id.number_tv, vo.postOrder);
                holder.setText(R.id.mobile_tv, vo.officialTelephone);
                // Each card binds its own number, so the Intent stored matches the card that was
                // tapped.
                RxViewUtils.throttledClicks(holder.getView(R.id.mobile_tv), v -> {
                    callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + vo.officialTelephone));
                    showCallDialog(vo.officialTelephone);
                });
                // The nested timeline adapter is built only when the shipment has at least one
                // route step.
                List<ExpressRouteVo> routeList = vo.expressRouteList;
                if (routeList != null && routeList.size() != 0) {
                    BaseRecyclerAdapter<ExpressRouteVo> routeAdapter = new BaseRecyclerAdapter<ExpressRouteVo>(context, R.layout.order_item_express_detail, routeList) {
                        @Override
                        protected void convert(ViewHolder holder, ExpressRouteVo vo, int position) {

                            TextView addressRemarkTv = (TextView) holder.getView(R.id.address_remark_tv);
                            holder.setText(R.id.time_tv, vo.acceptTime);
                            // Timeline drawing: the first step hides its top line and gets the
                            // main-colour dot, and the last step hides its bottom line and
                            // divider. With three steps, step 0 shows only the bottom line, step 1
                            // shows both lines, and step 2 shows only the top line.
                            holder.setVisible(R.id.divider, position != routeList.size() - 1);
                            View topLine = holder.getView(R.id.line_top);
                            View bottomLine = holder.getView(R.id.line_bottom);
                            topLine.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
                            bottomLine.setVisibility(position == routeList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                            ((RoundTextView) holder.getView(R.id.circle)).getDelegate().setBackgroundColor(ContextCompat.getColor(context, position == 0 ? R.color.main : R.color.gray));
                            String content = vo.getAddressRemark();
                            // A non-null match turns that part of the remark into a tappable link;
                            // otherwise the remark is shown as plain text.
                            String number = extractNumber(content);
                            if (number != null) {
                                SpannableString cs = new SpannableString(content);
                                cs.setSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.BLUE);
                                        ds.setUnderlineText(true);
                                    }

                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + number));
                                        showCallDialog(number);
                                    }
                                }, content.indexOf(number), content.indexOf(number) + 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                addressRemarkTv.setText(cs);
                                // Without LinkMovementMethod the TextView does not pass taps to
                                // the ClickableSpan.
                                addressRemarkTv.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {
                                addressRemarkTv.setText(content);
                            }
                        }
                    };
                    RecyclerView routeRecyclerView = (RecyclerView) holder.getView(R.id.recyclerview);
                    routeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    routeRecyclerView.setAdapter(routeAdapter);
                }
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(expressAdapter);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // refreshListener is an instance field initializer, so it is already assigned before
        // onCreate runs and can be passed here.
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

        //初始化加载帮助类
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);

    }


    /**
     * Returns the first substring matching the pattern, or null if there is none; the pattern is
     * compiled again on each call.
     */
    private String extractNumber(String str) {

        String regExpStr = "";
        Pattern pattern = Pattern.compile(regExpStr);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Only the positive button places the call through callPhone; both buttons close the dialog.
     */
    private void showCallDialog(String phone) {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("" + phone + "")
                .setNegativeButton("", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("", (dialog, which) -> {
                    callPhone();
                    dialog.dismiss();
                })
                .create().show();
    }


    /**
     * Creates the ApiRequest once and reuses it for every later refresh, then goes through the
     * same path as pull-to-refresh.
     */
    private void loadData() {
        mLoadViewHelper.showLoading();
        if (httpRequest == null) {
            httpRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * Uses httpRequest without a null check, so it relies on loadData having created it first,
     * which onCreate guarantees.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () ->
            httpRequest.setUrl("auth/myOrders/queryExpressDetail")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("emergencyNumber", emergencyNumber)
                    .setSuccessListener((status, data, msg) -> {
                        // A null or empty result keeps the old list on screen and shows the empty
                        // view, whose retry runs this listener again; a non-empty result replaces
                        // the list and shows the content.
                        List<ExpressVo> items = JSON.parseArray(data, ExpressVo.class);
                        if (items != null && items.size() > 0) {
                            expressList.clear();
                            expressList.addAll(items);
                            expressAdapter.notifyDataSetChanged();
                            //显示列表视图
                            mLoadViewHelper.showContent();

                        } else {
                            mLoadViewHelper.showEmpty(CheckExpressActivity.this.refreshListener);
                        }
                    }).setFailListener((code, msg) -> {
                // On failure the server message is toasted, and the retry goes through loadData so
                // the loading view is shown again.
                ToastUtils.showShortToast(msg);
                mLoadViewHelper.showError(v -> {
                    loadData();
                });
            }).setFinishListener(() -> {
                //加载数据结束
                mLoadViewHelper.hideLoading();
            }).get();


    /**
     * From API 23 on, CALL_PHONE is a runtime permission: with it the stored Intent starts now,
     * and without it request code 123 routes the outcome to onRequestPermissionsResult. On older
     * versions it is granted at install, so the call starts directly.
     */
    private void callPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasCallPhone = hasCallPermission(Manifest.permission.CALL_PHONE);
            if (hasCallPhone) {
                startActivity(callIntent);
            } else {
                //权限回调的特征值
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 123);
            }
        } else {
            startActivity(callIntent);
        }
    }

    private boolean hasCallPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(mContext, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first entry is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                } else {
                    ToastUtils.showShortToast("拨打电话权限被拒绝，您可以在系统设置中开启");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared request to RequestCanceller when the screen is destroyed.
        RequestCanceller.cancel(httpRequest);
    }
}

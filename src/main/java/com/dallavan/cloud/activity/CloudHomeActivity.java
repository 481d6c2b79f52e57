/*
 * Builds the cloud clinic home screen: sizes the banner and tile layouts in proportion to the
 * screen width, sends each tile to an ARouter route, and shows or hides two badge indicators based
 * on counts fetched from the server. onCreate runs initViews, which looks up the views and then
 * calls initLayout for the sizing, and then bindClicks, which needs those view fields already set.
 * onStart repeats both count requests each time the screen becomes visible, reusing one ApiRequest
 * per count. onDestroy cancels both requests.
 */
package com.dallavan.cloud.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.BarUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.cloud.R;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/cloud/CloudHomeActivity")
public class CloudHomeActivity extends BaseActivity {

    private ImageView backIv;
    private LinearLayout appointLayout;
    private RelativeLayout yjzLayout;
    private RelativeLayout payLayout;
    private LinearLayout allOrdersLayout;
    private LinearLayout drugSendLayout;
    private LinearLayout inspectLayout;
    private LinearLayout checkLayout;
    private LinearLayout appointRecordLayout;
    private LinearLayout archiveLayout;
    /**
     * Badges on the waiting and payment tiles; each is shown only while its server count is above
     * zero.
     */
    private RoundTextView yhzIndicator;
    private RoundTextView payIndicator;
    /**
     * Created on the first onStart and reused on later starts, so onDestroy has a single object to
     * cancel for each count.
     */
    private ApiRequest waitingCountRequest;
    private ApiRequest paymentCountRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_home);

        // With a translucent status bar the content draws underneath it, which is why initLayout
        // pushes the back icon down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // initViews must come first, because bindClicks attaches listeners to the fields it fills.
        initViews();
        bindClicks();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only in onCreate, so the badges refresh when the user returns
        // from a screen opened by a tile.
        loadWaitingCount();
        loadPaymentCount();
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        appointLayout = (LinearLayout) findViewById(R.id.appoint_layout);
        yjzLayout = (RelativeLayout) findViewById(R.id.yjz_layout);
        payLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        allOrdersLayout = (LinearLayout) findViewById(R.id.all_orders_layout);
        drugSendLayout = (LinearLayout) findViewById(R.id.drug_send_layout);
        inspectLayout = (LinearLayout) findViewById(R.id.inspect_layout);
        checkLayout = (LinearLayout) findViewById(R.id.check_layout);
        appointRecordLayout = (LinearLayout) findViewById(R.id.appoint_record_layout);
        archiveLayout = (LinearLayout) findViewById(R.id.archive_layout);
        yhzIndicator = (RoundTextView) findViewById(R.id.yhz_indicator);
        payIndicator = (RoundTextView) findViewById(R.id.pay_indicator);

        // initLayout reads backIv, appointLayout, yjzLayout and payLayout, so it can only run
        // after the lookups above.
        initLayout();

    }

    private void initLayout() {
        ImageView bannerIv = (ImageView) findViewById(R.id.banner_iv);
        int screenWidth = ScreenUtils.getScreenWidth();
        // The banner keeps a fixed width-to-height ratio using integer math, multiplying before
        // dividing so precision is kept; for example a 1125 px wide screen gives 1125 * 587 / 1125
        // = 587 px.
        int imgHeight = screenWidth * 587 / 1125;
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(screenWidth, imgHeight);
        bannerIv.setLayoutParams(bannerLayoutParams);

        RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backIv.getLayoutParams();
        // Offsets the back icon by the status bar height so it sits below the translucent bar
        // instead of under it.
        backLayoutParams.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);

        RelativeLayout.LayoutParams scrollViewLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The scroll area starts partway down the banner so it overlaps the banner's lower part;
        // with imgHeight 587 the top margin is 587 * 280 / 391 = 420 px, since the division
        // truncates.
        scrollViewLayout.setMargins(0, imgHeight * 280 / 391, 0, 0);

        // Worked example, assuming dp_60 resolves to 180 px on a 1125 px screen: width (1125 -
        // 180) * 260 / 640 = 383, height 383 * 570 / 390 = 559.
        int appLayoutWidth = (ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_60)) * 260 / 640; //(总宽度-左右间距)*预约宽度比例
        int appLayoutHeight = appLayoutWidth * 570 / 390; //预约宽*预约lay高度比例
        // The right column takes whatever width the left tile leaves; in the example 1125 - 180 -
        // 383 = 562 px.
        int rightLayoutWidth = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_60) - appLayoutWidth;
        // Two right-hand tiles stack with a dp_10 gap between them and together match the left
        // tile's height; if dp_10 is 30 px, (559 - 30) / 2 = 264 px each.
        int rightLayoutHeight = (appLayoutHeight - ResourceUtils.getDimensionPixels(R.dimen.dp_10)) / 2;

        LinearLayout.LayoutParams appLayoutParams = new LinearLayout.LayoutParams(appLayoutWidth, appLayoutHeight);
        appointLayout.setLayoutParams(appLayoutParams);

        LinearLayout.LayoutParams yjzLayoutParams = new LinearLayout.LayoutParams(rightLayoutWidth, rightLayoutHeight);
        yjzLayout.setLayoutParams(yjzLayoutParams);

        LinearLayout.LayoutParams payLayoutParams = new LinearLayout.LayoutParams(rightLayoutWidth, rightLayoutHeight);
        // The gap is applied only as the lower tile's top margin, matching the dp_10 subtracted in
        // rightLayoutHeight.
        payLayoutParams.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0, 0);
        payLayout.setLayoutParams(payLayoutParams);

    }

    private void bindClicks() {

        // The back icon uses a plain listener, while every tile below goes through
        // RxViewUtils.throttledClicks.
        backIv.setOnClickListener(v -> finish());

        RxViewUtils.throttledClicks(appointLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/AppointNoticeActivity")
                    .withBoolean("isCloud", true)
                    .navigation();
        });

        RxViewUtils.throttledClicks(yjzLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/queue/CloudQueueActivity").navigation();
        });

        RxViewUtils.throttledClicks(payLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/pay/PayHomeActivity")
                    .withBoolean("isCloud", true)
                    .navigation();
        });

        RxViewUtils.throttledClicks(allOrdersLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/order/OrderActivity")
                    .withInt("source", 1)
                    .navigation();
        });

        // Opens the same route with the same source value as the all-orders tile.
        RxViewUtils.throttledClicks(drugSendLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/order/OrderActivity")
                    .withInt("source", 1)
                    .navigation();
        });
        RxViewUtils.throttledClicks(inspectLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/order/OrderActivity")
                    .withInt("source", 2)
                    .navigation();
        });
        RxViewUtils.throttledClicks(checkLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/order/OrderActivity")
                    .withInt("source", 3)
                    .navigation();
        });

        RxViewUtils.throttledClicks(appointRecordLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/AppointRecordActivity")
                    .withBoolean("isCloud", true)
                    .navigation();
        });

        RxViewUtils.throttledClicks(archiveLayout, view -> {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/archives/ArchivesListActivity").navigation();
        });


    }

    /**
     * 待缴费数量
     */
    private void loadPaymentCount() {
        // Lazily created so repeated onStart calls reuse one request object.
        if (paymentCountRequest == null)
            paymentCountRequest = new ApiRequest();
        paymentCountRequest.setUrl("auth/countPayment")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addIntParam("outpatientType", 2)
                .setSuccessListener((status, body, extra) -> {
                    // An empty body leaves the badge in its current state.
                    if (TextUtils.isEmpty(body)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // A body without an integer "count" throws JSONException, which is caught
                        // and logged, leaving the badge unchanged; a count of zero or less hides
                        // it.
                        int count = jsonObject.getInt("count");
                        payIndicator.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .get();
    }

    /**
     * 云候诊数量
     */
    private void loadWaitingCount() {
        if (waitingCountRequest == null)
            waitingCountRequest = new ApiRequest();
        waitingCountRequest.setUrl("auth/appointment/getCloudWaitingCount")
                .setSuccessListener((status, body, extra) -> {
                    if (TextUtils.isEmpty(body)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int count = jsonObject.getInt("count");
                        yhzIndicator.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any count request still in flight once the activity is gone, so its listener does
        // not touch the destroyed views.
        RequestCanceller.cancel(waitingCountRequest);
        RequestCanceller.cancel(paymentCountRequest);
    }
}

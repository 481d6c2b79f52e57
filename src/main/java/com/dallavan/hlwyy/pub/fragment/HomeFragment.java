/*
 * Home screen fragment: it shows a swipe-refresh page with an auto-turning banner, a rotating
 * one-line message ticker, sized shortcut images and menu entries that open other screens by
 * ARouter path. Once the activity exists, views are set up, clicks are wired and a first refresh
 * runs. Each refresh, resume or login event checks the user session and, when logged in, fetches
 * banners and recent messages. bannerList and turnsMsgList are refilled in place so the banner and
 * the ticker keep reading the same lists, and turnsIndex is shared by the ticker timer and the
 * ticker click. Lifecycle callbacks stop banner turning, cancel requests and dispose the ticker
 * timer.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.BannerVo;
import com.dallavan.common.model.ParamVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.view.InterceptSwipeRefreshLayout;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.RouteAuthCallback;
import com.dallavan.hlwyy.pub.helper.BannerHolder;
import com.dallavan.hlwyy.pub.helper.HomeMenu;
import com.dallavan.msg.model.TurnsMsgVo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Time in milliseconds of the last accepted banner click; a banner click within 500 ms of it
     * is ignored.
     */
    long lastClickTime = 0L;
    @BindView(R.id.swipeRefreshLayout)
    InterceptSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.hosp_tv)
    TextView mHospTv;
    @BindView(R.id.convenientBanner)
    ConvenientBanner<BannerVo> mConvenientBanner;
    @BindView(R.id.banner_iv)
    ImageView mBannerIv;
    @BindView(R.id.top_layout)
    LinearLayout mTopLayout;
    @BindView(R.id.zy_report_iv)
    ImageView mZyReportIv;
    @BindView(R.id.inventory_iv)
    ImageView mInventoryIv;
    @BindView(R.id.prepay_iv)
    ImageView mPrepayIv;
    @BindView(R.id.recharge_layout)
    LinearLayout mRechargeLayout;
    @BindView(R.id.appoint_layout)
    LinearLayout mAppointLayout;
    @BindView(R.id.cloud_layout)
    LinearLayout mCloudLayout;
    @BindView(R.id.flow_layout)
    FlowLayout mFlowLayout;
    Unbinder unbinder;
    private Disposable turnsDisposable;
    private NavigationCallback routerInterceptor;

    /**
     * Messages shown by the ticker, replaced on each successful load; the timer and the click
     * handler both index into it with turnsIndex.
     */
    private List<TurnsMsgVo> turnsMsgList = new ArrayList<>();
    private LinearLayout turnsMsgLayout;
    private TextSwitcher turnsSwitcher;
    /**
     * Position in turnsMsgList of the message now displayed, kept in range by the modulo step in
     * the ticker timer.
     */
    private int turnsIndex;

    /**
     * Handed once to the banner in setupBanner, so later loads must clear and refill this same
     * list rather than assign a new one.
     */
    private List<BannerVo> bannerList = new ArrayList<>();
    private ApiRequest loginTask;
    private ApiRequest logoutTask;
    private ApiRequest turnsTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept on the fragment because resizeImages and setupTurnsMsg look up further
        // views through it.
        rootView = inflater.inflate(R.layout.app_fragment_home, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRefresh comes last because its first refresh reaches the banner and the ticker
        // layout, which initViews sets up.
        initViews();
        bindClicks();
        initRefresh();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mHospTv.setText(getString(R.string.app_name));

        setupBanner();
        setupTurnsMsg();
        resizeImages();

        new HomeMenu(context).populate(mFlowLayout);

        // routerInterceptor is passed as the navigation callback for each shortcut in bindClicks;
        // banner and message navigation do not use it.
        routerInterceptor = new RouteAuthCallback();
    }

    /**
     * 适配图片
     */
    private void resizeImages() {
        int zyReportHeight; //住院报告高度
        int zyReportWidth; //住院报告宽度
        int inventoryHeight; //住院清单高度
        int inventoryWidth; //住院清单宽度

        //住院报告
        zyReportWidth = (ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_30) - ResourceUtils.getDimensionPixels(R.dimen.dp_10)) * 300 / 660;
        zyReportHeight = zyReportWidth * 340 / 300;
        inventoryWidth = zyReportWidth * 360 / 300;
        inventoryHeight = inventoryWidth * 160 / 360;

        mZyReportIv.setLayoutParams(new LinearLayout.LayoutParams(zyReportWidth, zyReportHeight));
        mInventoryIv.setLayoutParams(new LinearLayout.LayoutParams(inventoryWidth, inventoryHeight));

        // The prepay image takes the inventory size plus a dp_10 top margin; in the example above
        // 232+30+232 = 494, matching the report image height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(inventoryWidth, inventoryHeight);
        params.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0, 0);
        mPrepayIv.setLayoutParams(params);

        CardView cardView = rootView.findViewById(R.id.card_view);
        int cardWidth = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_30);
        // The card keeps a 696:260 shape over the width less dp_30; in the 1080 px example
        // 990*260/696 = 369 px high.
        int cardHeight = cardWidth * 260 / 696;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        lp.setMargins(ResourceUtils.getDimensionPixels(R.dimen.dp_15), ResourceUtils.getDimensionPixels(R.dimen.dp_10), ResourceUtils.getDimensionPixels(R.dimen.dp_15), ResourceUtils.getDimensionPixels(R.dimen.dp_10));
        cardView.setLayoutParams(lp);
    }

    /**
     * 构建轮播图
     */
    private void setupBanner() {
        // The banner holds bannerList itself, so the refill plus notifyDataSetChanged in
        // checkLogin is what updates the pages.
        mConvenientBanner.setPages(() -> new BannerHolder(), bannerList)
                .setPageIndicator(new int[]{R.drawable.app_banner_indicator_unselected, R.drawable.app_banner_indicator_selected})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(index -> {
                    // Debounce: a click is acted on only when more than 500 ms have passed since
                    // the last accepted one; index addresses bannerList directly.
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        lastClickTime = System.currentTimeMillis();

                        BannerVo bannerVo = bannerList.get(index);
                        onBannerClick(bannerVo);
                    }
                });
    }

    private void onBannerClick(BannerVo bannerVo) {
        // Type 1 and unknown types do nothing, type 2 opens the web page route with the banner's
        // link and title, and type 3 navigates by the path and parameters the banner supplies.
        switch (bannerVo.bannerLinkType) {
            case 1:
                break;

            case 2:
                ARouter.getInstance().build("/common/WebActivity")
                        .withString("url", bannerVo.bannerLinkUrl)
                        .withString("title", bannerVo.bannerTitle)
                        .navigation();
                break;

            case 3:
                ParamVo paramVo = bannerVo.getJumpPathAndParams();
                navigate(paramVo);
                break;

            default:
                break;
        }
    }

    private void bindClicks() {
        // Each shortcut is click-throttled and navigates with routerInterceptor as its callback,
        // unlike the banner and ticker paths.
        RxViewUtils.throttledClicks(mAppointLayout, view -> {
            ARouter.getInstance()
                    .build("/appoint/AppointNoticeActivity")
                    .navigation(context, routerInterceptor);
        });

        RxViewUtils.throttledClicks(mRechargeLayout, view -> {
            ARouter.getInstance()
                    .build("/recharge/RechargeHomeActivity")
                    .navigation(context, routerInterceptor);
        });

        RxViewUtils.throttledClicks(mCloudLayout, view -> {
            ARouter.getInstance()
                    .build("/cloud/CloudHomeActivity")
                    .navigation(context, routerInterceptor);
        });

        RxViewUtils.throttledClicks(mZyReportIv, view -> {
            ARouter.getInstance()
                    .build("/report/ReportHomeActivity")
                    .withInt("source", 2)
                    .navigation(context, routerInterceptor);
        });

        RxViewUtils.throttledClicks(mInventoryIv, view -> {
            ARouter.getInstance()
                    .build("/inventory/InventoryHomeActivity")
                    .navigation(context, routerInterceptor);
        });

        RxViewUtils.throttledClicks(mPrepayIv, view -> {
            ARouter.getInstance()
                    .build("/prepay/PrepayHomeActivity")
                    .navigation(context, routerInterceptor);
        });
    }

    @SuppressLint("CheckResult")
    private void setupTurnsMsg() {
        turnsMsgLayout = rootView.findViewById(R.id.turns_msg_layout);
        turnsSwitcher = rootView.findViewById(R.id.text_switcher);

        // The factory builds the TextViews the switcher alternates between: single line,
        // ellipsized at the end, vertically centred.
        turnsSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;
        });

        RxViewUtils.throttledClicks(turnsSwitcher, view -> {
            // Opens the message currently displayed, which is the one at turnsIndex.
            TurnsMsgVo msgVo = turnsMsgList.get(turnsIndex);
            ParamVo paramVo = msgVo.getJumpPathAndParams();

            navigate(paramVo);
        });
    }

    private void navigate(ParamVo paramVo) {
        // A null ParamVo means there is nothing to open, so the click is ignored.
        if (null == paramVo) return;

        // A non-empty url selects the url and title extras; otherwise the target gets source,
        // isCloud and baseCardVo. Neither branch passes a navigation callback.
        if (!TextUtils.isEmpty(paramVo.url)) {
            ARouter.getInstance().build(paramVo.routerPath)
                    .withString("url", paramVo.url)
                    .withString("title", paramVo.title)
                    .navigation();
        } else {
            ARouter.getInstance().build(paramVo.routerPath)
                    .withInt("source", paramVo.source)
                    .withBoolean("isCloud", paramVo.isCloud)
                    .withParcelable("baseCardVo", paramVo.baseCardVo)
                    .navigation();
        }
    }

    private void hideTurnsMsg() {
        turnsMsgLayout.setVisibility(View.GONE);
        // Disposing stops the previous ticker timer so a reload never leaves two timers advancing
        // turnsIndex; the index is reset only when a timer had been created.
        if (null != turnsDisposable) {
            turnsDisposable.dispose();
            turnsIndex = 0;
        }
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        // This must exist before onRefresh runs, since refreshData calls hideLoading on it.
        loadViewHelper = new LoadViewHelper(mSwipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(mSwipeRefreshLayout, this);

        loadViewHelper.setRefreshLayout(mSwipeRefreshLayout);

        // The first load happens as soon as refresh is set up, without waiting for a pull.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void refreshData() {
        checkLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-turning every 3000 ms runs only between onResume and onPause.
        mConvenientBanner.startTurning(3000L);
        // Data is checked again on each resume, so returning to the screen reloads banners and
        // messages when logged in.
        checkLogin();
    }

    private void checkLogin() {
        //检查登录状态
        if (!UserSession.isLoggedIn()) {
            // Logged out: both requests are skipped and only the loading state is cleared.
            loadViewHelper.hideLoading();
            return;
        }
        // The request object is created once and reused; onDestroyView nulls it so a new view gets
        // a fresh one.
        if (null == loginTask) {
            loginTask = new ApiRequest();
        }
        // 首页轮播图(bannerType 1 为开屏广告，见 AdvertisementLoader)
        loginTask.setUrl("auth/banner/bannerList")
                .addIntParam("bannerType", 2)
                .setSuccessListener((msg, data, properties) -> {
                    List<BannerVo> banners = JSON.parseArray(data, BannerVo.class);
                    bannerList.clear();
                    // A null parse leaves bannerList empty, and the banner is still made visible.
                    if (banners != null) bannerList.addAll(banners);
                    mConvenientBanner.setVisibility(View.VISIBLE);
                    mConvenientBanner.notifyDataSetChanged();
                })
                .setFinishListener(() -> loadViewHelper.hideLoading())
                .get();
        // The message request starts at once, without waiting for the banner request to finish.
        loadTurnsMsg();
    }

    /**
     * 滚动消息：业务消息(msgType 2)的最新记录
     */
    private void loadTurnsMsg() {
        if (null == turnsTask) {
            turnsTask = new ApiRequest();
        }
        // Asks for the first page, start 1 with up to 10 entries.
        turnsTask.setUrl("auth/msg/detail")
                .addIntParam("msgType", 2)
                .addIntParam("start", 1)
                .addIntParam("length", 10)
                .setSuccessListener((msg, data, properties) -> {
                    List<TurnsMsgVo> msgs = JSON.parseArray(data, TurnsMsgVo.class);
                    // Clearing the old state first means an empty result leaves the ticker hidden
                    // with no timer running.
                    hideTurnsMsg();
                    turnsMsgList.clear();
                    if (msgs == null || msgs.isEmpty()) return;
                    turnsMsgList.addAll(msgs);
                    turnsMsgLayout.setVisibility(View.VISIBLE);
                    turnsSwitcher.setText(turnsMsgList.get(0).content);
                    // The first switch comes 3 s after the first message is shown, then every 3 s
                    // on the main thread; with 3 messages the index runs 0, 1, 2, 0.
                    turnsDisposable = Observable.interval(3, 3, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                turnsIndex = (turnsIndex + 1) % turnsMsgList.size();
                                turnsSwitcher.setText(turnsMsgList.get(turnsIndex).content);
                            });
                })
                .get();
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止自动翻页
        mConvenientBanner.stopTurning();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound view fields are null after this, so nothing may touch them once the view is
        // destroyed. Pending requests are cancelled first and recreated when the view returns.
        RequestCanceller.cancel(loginTask);
        RequestCanceller.cancel(turnsTask);
        loginTask = null;
        turnsTask = null;
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Message rotation follows the fragment's lifetime, not the view's, so it is released
        // here along with any remaining requests.
        RequestCanceller.cancel(loginTask);
        RequestCanceller.cancel(logoutTask);
        RequestCanceller.cancel(turnsTask);

        if (null != turnsDisposable) {
            turnsDisposable.dispose();
        }
    }

    @Override
    public void onEventBus(Event event) {
        // Login refetches; logout hides the banner and the ticker and stops the ticker timer,
        // leaving both lists as they are.
        switch (event.name) {
            //如果登录成功后，重新刷新数据
            case "LoginSuccessEvent":
                refreshData();
                break;

            case "LogoutEvent":
                mConvenientBanner.setVisibility(View.GONE);
                hideTurnsMsg();
                break;

            default:
                break;
        }
    }
}

/*
 * Shows a full-screen splash ad image from a local file, counts the skip label down from 3 and
 * then routes to "/app/MainTabActivity" and finishes. Tapping the image reads the cached banner
 * JSON and may open a web page or another route. The flags mResume, mCountDownFinish and mOpenLink
 * are shared between the countdown callback and onResume/onPause, and they decide whether the jump
 * happens when the countdown ends or later, on returning to this screen.
 */
package com.dallavan.advertisement.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.advertisement.R;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.BitmapUtils;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.BannerVo;
import com.dallavan.common.model.ParamVo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

@Route(path = "/advertisement/AdvertisementActivity")
public class AdvertisementActivity extends BaseActivity {
    // 屏蔽所有按键（包括返回键）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private TextView jump_tv;
    private ImageView advertisement_iv;

    private Disposable mDisposable;
    /**
     * Starts true because the countdown is already running before the first onResume; onPause
     * clears it while another screen, such as an opened link, covers this one.
     */
    private boolean mResume = true; // 页面是否是 onResume 状态
    private boolean mCountDownFinish; // 倒计时是否已结束
    private boolean mOpenLink; // 是否已跳转到了外部链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 此处设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.advertisement_activity);

        initViews();
        bindClickListeners();

        startCountdown();
    }

    private void initViews() {
        jump_tv = (TextView) findViewById(R.id.jump_tv);
        advertisement_iv = (ImageView) findViewById(R.id.advertisement_iv);

        // Posted so the view has been laid out; before layout getWidth and getHeight return 0, and
        // the bitmap could not be sampled to the view size.
        advertisement_iv.post(() -> {
            // 加载图片
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(UserSession.getAdvertisementFilePath(), advertisement_iv.getWidth(), advertisement_iv.getHeight());
            advertisement_iv.setImageBitmap(bitmap);
        });
    }

    // 进入页面，倒数后跳转到首页
    private void startCountdown() {
        // 业务逻辑： 开屏页展示之后显示3秒倒计时；停留页面 3 秒钟或者用户不点击【跳过】是自动打开下一页面。
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(4)
                .map(aLong -> 3 - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel the timer; otherwise onComplete could still
                        // navigate after the screen is gone.
                        mDisposable = d;
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onNext(Long aLong) {
                        LogUtils.debug("TAG", aLong + "");

                        jump_tv.setText("跳过" + aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // With no link opened, the jump is immediate; with a link opened, it
                        // happens only if this screen is visible again, and otherwise onResume
                        // does it when the user comes back.
                        mCountDownFinish = true;
                        if (!mOpenLink) {
                            jumpToMain();
                        } else if (mResume) {
                            jumpToMain();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;

        // Covers a countdown that ended while a page opened from the ad was in front.
        if (mOpenLink && mCountDownFinish) {
            jumpToMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResume = false;
    }

    // 跳转到首页
    private void jumpToMain() {
        ARouter.getInstance().build("/app/MainTabActivity").navigation();
        finish();
    }

    private void bindClickListeners() {
        // 点击【跳过】直接进入首页
        RxViewUtils.throttledClicks(jump_tv, v -> jumpToMain());

        // 当点击广告的时候，跳到指定的页面
        RxViewUtils.throttledClicks(advertisement_iv, v -> {
            // The loader stores this JSON only after the image has been downloaded; without it, a
            // tap does nothing.
            String advertisementJson = SpHelper.getInstance().getString("advertisementJson", null);
            if (advertisementJson == null) {
                return;
            }

            List<BannerVo> arr = JSON.parseArray(advertisementJson, BannerVo.class);
            // Only the first banner is used, matching the image the loader cached from the same
            // list.
            BannerVo model = arr.get(0);
            handleBanner(model);
        });
    }

    private void handleBanner(BannerVo vo) {
        // Type 1 and unknown types do nothing, type 2 opens the web page and type 3 routes through
        // the banner's jump path and params. Setting mOpenLink makes the end of the countdown wait
        // for onResume instead of jumping over the opened page.
        switch (vo.bannerLinkType) {
            case 1:
                break;
            case 2:
                ARouter.getInstance().build("/common/WebActivity")
                        .withString("url", vo.bannerLinkUrl)
                        .withString("title", vo.bannerTitle)
                        .navigation();
                mOpenLink = true;
                break;
            case 3:
                ParamVo paramVo = vo.getJumpPathAndParams();
                handleParam(paramVo);
                break;
            default:
                break;
        }
    }

    private void handleParam(ParamVo vo) {
        if (vo == null) {
            return;
        }

        // A non-empty url gets url and title extras; otherwise the route gets source, isCloud and
        // baseCardVo.
        if (!TextUtils.isEmpty(vo.url)) {
            ARouter.getInstance().build(vo.routerPath)
                    .withString("url", vo.url)
                    .withString("title", vo.title)
                    .navigation();
        } else {
            ARouter.getInstance().build(vo.routerPath)
                    .withInt("source", vo.source)
                    .withBoolean("isCloud", vo.isCloud)
                    .withParcelable("baseCardVo", vo.baseCardVo)
                    .navigation();
        }

        mOpenLink = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onSubscribe has not run yet.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}

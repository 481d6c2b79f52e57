/*
 * Base activity that, in onCreate, keeps itself as mContext, fills ARouter parameters and
 * registers with the default EventBus, then unregisters in onDestroy. onEventBus is the
 * main-thread subscriber that subclasses override.
 */
package com.dallavan.common.activity.base;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.loading.LoadViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注入ARouter参数, 注册EventBus
 */
public abstract class BaseARouterActivity extends BaseLoadingActivity {

    protected Context mContext;

    /**
     * Never assigned here, so subclasses must set it before use.
     */
    protected LoadViewHelper mLoadViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // @Autowired fields are filled before subclasses read them in their onCreate.
        ARouter.getInstance().inject(this);
        // EventBus refuses to register an object without a @Subscribe method; onEventBus provides
        // one, so subclasses that handle no events still register.
        EventBus.getDefault().register(this);
    }

    /**
     * 子类重写以处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

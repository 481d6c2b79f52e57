/*
 * Receives the WeChat SDK's callbacks after a payment and turns the pay result into an EventBus
 * event, plus a toast on cancel or error. The SDK handles each incoming intent, both on creation
 * and on a new intent, and calls back onResp. The activity finishes after every response, so it
 * never stays on screen.
 */
package com.dallavan.hlwyy.pub.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.arouter.IAppService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity  extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value returned by IAppService's getAppVersion is passed as createWXAPI's second
        // argument.
        wxApi = WXAPIFactory.createWXAPI(this, ARouter.getInstance().navigation(IAppService.class).getAppVersion());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest delivery before the SDK reads it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses produce events; any other response type goes straight to finish.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                // Success posts WechatPaySuccessEvent; cancel and ERR_COMM both post
                // WechatPayFailedEvent and differ only in the toast. Any other error code posts
                // nothing.
                case BaseResp.ErrCode.ERR_OK:
                    EventBus.getDefault().post(new Event("WechatPaySuccessEvent"));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventBus.getDefault().post(new Event("WechatPayFailedEvent"));
                    ToastUtils.showLongToast("支付取消");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    EventBus.getDefault().post(new Event("WechatPayFailedEvent"));
                    ToastUtils.showLongToast("支付失败");
                    break;
                default:
                    break;
            }
        }
        finish();
    }
}

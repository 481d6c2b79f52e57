/*
 * Drives the WeChat pay result screen under Robolectric by building it with an intent shaped like
 * a reply from the WeChat app. It then checks the events the screen posts, its latest toast, and
 * that it finishes. setUp restarts the test API and registers the event collector before each
 * test, and tearDown unregisters it, so each test sees only its own events. assertResult clears
 * the collected names and the toast shadow before every build, so one test can check several
 * responses in turn.
 */
package com.dallavan.hlwyy.pub;

import android.content.Intent;
import android.os.Bundle;

import com.dallavan.hlwyy.pub.wxapi.WXPayEntryActivity;
import com.dallavan.testing.TestApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.dallavan.hlwyy.pub.ShellTestSupport.Events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The WeChat pay result screen: each result posts its event (and toast), and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Records the names of events posted while it is registered; every assertResult call shares it
     * and clears it first.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        TestApi.restart();
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
    }

    @Test
    public void eachPayResultPostsItsEventAndCloses() {
        assertResult(pay(BaseResp.ErrCode.ERR_OK), "WechatPaySuccessEvent", null);
        assertResult(pay(BaseResp.ErrCode.ERR_USER_CANCEL), "WechatPayFailedEvent", "支付取消");
        assertResult(pay(BaseResp.ErrCode.ERR_COMM), "WechatPayFailedEvent", "支付失败");
        // a result that is not a payment's only closes the screen
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        assertResult(login, null, null);
    }

    /**
     * A null event means no event at all, so the expected list is empty rather than a list holding
     * null. A null toast means no toast has shown since the reset.
     */
    private void assertResult(BaseResp resp, String event, String toast) {
        events.names.clear();
        ShadowToast.reset();
        // setup() takes the screen through its creation lifecycle, so whatever it does with the
        // response on creation has run before the checks read the results.
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp)).setup().get();
        assertEquals(event == null ? Collections.emptyList() : Arrays.asList(event), events.names);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Any non-empty prepay id will do; none of the assertions read it.
        resp.prepayId = "wx-prepay-1";
        return resp;
    }

    /** The intent the WeChat app sends back to the app's .wxapi.WXPayEntryActivity with a response. */
    private static Intent fromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its own fields into the bundle, and these become the intent's
        // extras.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=";
        int sdkVersion = 0x26080000;
        // The checksum is computed from the same content string, version and package that go in as
        // extras, so changing any one of them means changing it in both places.
        return new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class.getName())
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                // the SDK's own check sum of these fields (com.tencent.mm.opensdk.channel.a.b is its obfuscated name)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
    }
}

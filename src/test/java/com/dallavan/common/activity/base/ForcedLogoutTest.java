/*
 * Checks the forced-logout path: after logging in and opening the web screen, the server is
 * restarted so it no longer knows the login's token. An API request then comes back with the
 * expired-login answer, and the open screen shows a dialog that cannot be cancelled. Tapping its
 * exit button closes the dialog, clears the session and the stored token, finishes the screen, and
 * starts the login screen.
 */
package com.dallavan.common.activity.base;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login the server no longer knows (-501): the open screen shows the forced-logout dialog, which can't be dismissed
 * otherwise than by its button; the button ends the session, closes the screens and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    private HospitalApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls until the application has a started activity and then takes it off the queue, so the
     * second call returns the login intent and not the web screen's.
     */
    private Intent started() throws InterruptedException {
        TestApi.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void expiredLoginShowsDialogWhoseButtonLogsOut() throws Exception {
        TestApi.login("13800138000", "123456");
        ARouter.getInstance().build("/common/WebActivity").withString("url", server.baseUrl() + "/").navigation();
        // The web screen is set up from the started intent, so a live activity is in front to show
        // the dialog.
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, started()).setup().get();

        // The field is replaced too, because restart returns a new server whose store lacks the
        // earlier login.
        server = TestApi.restart();   // the server forgets the login's token
        boolean[] done = new boolean[1];
        // Any authenticated request serves; the test waits for both its finish listener and the
        // dialog, because either may come first.
        new ApiRequest().setUrl("auth/msg/list").addIntParam("msgType", 1).setFinishListener(() -> done[0] = true).get();
        TestApi.await(() -> done[0] && ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside touch leaves it showing and only the button ends
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView exit = dialog.findViewById(R.id.base_positive_tv);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();

        assertFalse(dialog.isShowing());
        assertFalse(UserSession.isLoggedIn());
        assertEquals(null, UserSession.getLoginUser());
        assertEquals("", SpHelper.getInstance().getString("token"));
        // Besides clearing the session, the button finishes the screen that hosted the dialog, and
        // the next started intent is the login screen.
        assertTrue(screen.isFinishing());
        Intent login = started();
        assertNotNull(login.getComponent());
        assertEquals("com.dallavan.account.activity.LoginActivity", login.getComponent().getClassName());
    }
}

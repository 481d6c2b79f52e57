package com.dallavan.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.testing.TestApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login session lives in the preferences file, so it survives a restart of the app; logging out removes it. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * As a new process would: pending writes reach the file (Android waits for them when a screen stops), and the next
     * read builds new SharedPreferences from the file instead of the ones held in memory.
     */
    private void restartApp() throws Exception {
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        SharedPreferences before = app.getSharedPreferences("base_sp_helper", 0);
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        assertNotSame(before, app.getSharedPreferences("base_sp_helper", 0));
    }

    @Test
    public void sessionSurvivesRestartAndClearRemovesIt() throws Exception {
        LoginUserVo user = TestApi.login("13800138000", "123456");
        UserSession.setMobile("13800138000");

        restartApp();

        assertTrue(UserSession.isLoggedIn());
        LoginUserVo kept = UserSession.getLoginUser();
        assertEquals(user.id, kept.id);
        assertEquals(user.realname, kept.realname);
        assertEquals(user.idcard, kept.idcard);
        assertEquals(user.token, SpHelper.getInstance().getString("token"));
        FamilyVo self = UserSession.getSelfFamilyVo();
        assertEquals(user.id, self.uid);
        assertEquals("0", self.relation);
        assertEquals(user.idcard, self.idcard);

        UserSession.clear();
        restartApp();

        assertFalse(UserSession.isLoggedIn());
        assertNull(UserSession.getLoginUser());
        assertEquals("", SpHelper.getInstance().getString("token"));
        assertEquals("", SpHelper.getInstance().getString("sn"));
        assertEquals("13800138000", UserSession.getMobile());
    }
}

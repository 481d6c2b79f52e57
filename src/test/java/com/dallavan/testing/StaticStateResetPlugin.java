/*
 * Before each test's application starts, resets the ARouter instance and empties FileProvider's
 * static root cache; otherwise both would keep state from the previous test's application.
 */
package com.dallavan.testing;

import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Statics outlive a test while each test gets a new Application and new folders: start each test with a fresh
 * router, and with FileProvider's cache of folder roots emptied.
 */
public class StaticStateResetPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // ARouter's destroy acts only in debug mode, so debug is switched on first.
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (InitException notInitialisedYet) {
            // first test in this sandbox
        }
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the setup outright rather than leaving stale roots.
            throw new IllegalStateException(e);
        }
    }
}

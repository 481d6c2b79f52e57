/*
 * Owns the API server shared across tests. restart stops the previous server, starts a new one on
 * the same port and publishes its base URL as a system property. await pumps the main looper until
 * a condition holds, and login uses it to wait for the app's own login request before storing the
 * session. holdingAnswers, and tests that edit the store, rely on the server taking the store's
 * lock for each call.
 */
package com.dallavan.testing;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.server.HospitalApiServer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The hospital API stand-in for tests: one port for the whole run (the app builds its HTTP client once), a fresh
 * server with the seed data for each test.
 */
public final class TestApi {

    /**
     * Kept between tests so that restart can reuse its port.
     */
    private static HospitalApiServer server;

    private TestApi() {
    }

    public static HospitalApiServer restart() throws IOException {
        // 0 on the first start; after that, the old port, parsed from the digits after the last
        // ':' of the base URL.
        int port = 0;
        if (server != null) {
            port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
            server.stop();
        }
        server = HospitalApiServer.start(port);
        // Set on every restart, before any request goes out.
        System.setProperty("app.base_url", server.baseUrl());
        return server;
    }

    /** Runs the action while the API holds its answers back (each call waits for the store's lock). */
    public static void holdingAnswers(Runnable action) {
        synchronized (server.store()) {
            action.run();
        }
    }

    /** Runs the main looper until the condition holds (answers and ARouter starts arrive through it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus a 25 ms sleep, about 5 s, which the failure message
        // states.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle lets work posted during the final sleep run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met within 5 s");
        }
    }

    /** Logs in through the app's own API call and keeps the session as the login screen does. */
    public static LoginUserVo login(String mobile, String password) throws InterruptedException {
        AtomicReference<String> user = new AtomicReference<>();
        new ApiRequest().setUrl("login")
                .addParam("username", mobile)
                .addParam("password", EncryptUtil.encrypt(password))
                .setSuccessListener((msg, data, properties) -> user.set(data))
                .get();
        // A failed login never fills user, so await fails the test here.
        await(() -> user.get() != null);
        LoginUserVo vo = JSON.parseObject(user.get(), LoginUserVo.class);
        UserSession.saveLoginUser(vo);
        // Token and sn go into SpHelper separately from the saved user.
        SpHelper.getInstance().putString("token", vo.token);
        SpHelper.getInstance().putString("sn", vo.sn);
        UserSession.setLoggedIn(true);
        return vo;
    }
}

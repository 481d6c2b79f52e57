package com.dallavan.testing;

import android.os.Looper;

import com.dallavan.server.HospitalApiServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The hospital API stand-in for tests: one port for the whole run (the app builds its HTTP client once), a fresh
 * server with the seed data for each test.
 */
public final class TestApi {

    private static HospitalApiServer server;

    private TestApi() {
    }

    public static HospitalApiServer restart() throws IOException {
        int port = 0;
        if (server != null) {
            port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
            server.stop();
        }
        server = HospitalApiServer.start(port);
        System.setProperty("app.base_url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (answers and ARouter starts arrive through it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met within 5 s");
        }
    }
}

/*
 * Starts a BackendServer built with AppConfig's sign key and points the running SDK's custom base
 * URL at it. It also gives a wait that keeps idling the main looper until a condition holds.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import config.AppConfig;
import sdkcore.SdkImpl;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: the backend stand-in, reached through the app's own base-URL setting, and waiting
 * for work the app finishes on other threads.
 */
public final class TestBackend {
    private TestBackend() {
    }

    /** Starts the backend and points the running app's SdkSettings at it. */
    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer(AppConfig.INSTANCE.getSignKey());
        SdkImpl.INSTANCE.getConfig().getAppConfig().setCustomBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, and the condition is checked first, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Idling runs the main-thread tasks that background work posted, which Robolectric's
            // paused looper would otherwise hold back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

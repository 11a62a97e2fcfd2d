package cn.com.pelrovio.projectk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The shared test helper: the server replacement, and idling the main looper. */
public final class AppTestEnv {
    private static OfficeServer server;

    /**
     * Starts the server replacement once (on a free loopback port) and points HttpAddress at it.
     * Call before the app first reads HttpAddress.
     */
    public static synchronized OfficeServer server() throws java.io.IOException {
        if (server == null) {
            server = new OfficeServer(Store.seeded()).start(0);
            System.setProperty("projectk.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Robolectric runs the main looper only when the test says so: idles it in 10 ms steps (the
     * clock moving along) until done holds or the timeout passes.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private AppTestEnv() {
    }
}

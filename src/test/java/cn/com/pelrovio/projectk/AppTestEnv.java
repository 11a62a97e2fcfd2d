package cn.com.pelrovio.projectk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import cn.com.pelrovio.projectk.act.init.Login_util;

import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;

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
     * Logs in through the app's own Login_util (token and user info saved as at a real login),
     * for tests that start on a screen behind the login.
     */
    public static void login(String account, String password) throws Exception {
        server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Login_util.getInstance().login(account, password, null, host, true);
        if (!idleUntil(host::isFinishing, 15_000)) throw new AssertionError("login failed: " + account);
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

    /**
     * Taps a RippleView: it reports the tap only when its ripple has been drawn to the end, and
     * Robolectric draws nothing by itself, so this draws its frames while the clock moves on.
     */
    public static void tapRipple(RippleView v) {
        v.animateRipple(v.getWidth() / 2f, v.getHeight() / 2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2 * v.getRippleDuration() / v.getFrameRate() + 2; frame++) {
            v.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(v.getFrameRate()));
        }
    }

    /**
     * Posts a form ("name=value&..." with plain values, encoded here) to path below GL_ADDRESS, as
     * another client would; the server's answer.
     */
    public static String post(String path, String form) throws java.io.IOException {
        StringBuilder body = new StringBuilder();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            body.append(body.length() == 0 ? "" : "&").append(pair, 0, eq + 1)
                    .append(java.net.URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The first view of that type in the tree below v, showing that text unless text is null. */
    public static <T extends android.view.View> T find(android.view.View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private AppTestEnv() {
    }
}

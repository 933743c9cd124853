package com.dravevel.resource.resource.investigation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravevel.baselib.utils.SPUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Test helpers: the stand-in backend behind the JVM's proxy settings, and the main looper run while calls are under way. */
public final class AppSupport {
    public static final String USER = "13800000001", PASSWORD = "pass1234";

    public static void backend() throws Exception {
        // each frame moves the clock: at 1 ms a frame the pages' 10 ms pull-to-refresh start waits for run()
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        int port = StubBackend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // ARouter keeps the Application of the first test that set it up, FileProvider that test's folders
        staticField("com.alibaba.android.arouter.launcher._ARouter", "mContext").set(null, RuntimeEnvironment.getApplication());
        ((Map<?, ?>) staticField("androidx.core.content.FileProvider", "sCache").get(null)).clear();
    }

    /** Points the app at a backend that signs in by code and refuses every other call; returns the count of calls it gets. */
    public static AtomicInteger refusingBackend() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            byte[] answer = (exchange.getRequestURI().getPath().equals("/rest/authenticateByCode")
                    ? "{\"code\":0,\"data\":{\"accessToken\":{\"token\":\"t\",\"exp\":1},\"refreshToken\":{\"token\":\"r\"}}}"
                    : "{\"code\":401,\"message\":\"refused\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        Thread start = new Thread(server::start); // its dispatcher inherits daemon status
        start.setDaemon(true);
        start.start();
        start.join();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return calls;
    }

    private static Field staticField(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Signs in against the backend and stores what LoginActivity stores for the main screens. */
    public static String signIn(String account, String password) throws Exception {
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url("http://mgmt.example/rest/authenticate?account=" + account + "&password=" + password)
                .post(RequestBody.create(MediaType.parse("text/plain"), "")).build()).execute().body().string();
        JSONObject json = new JSONObject(answer);
        SPUtils.getInstance().put("token", json.getJSONObject("data").getJSONObject("accessToken").getString("token"));
        SPUtils.getInstance().put("account", account);
        SPUtils.getInstance().put("region", json.getJSONObject("_extend").getString("region"));
        return SPUtils.getInstance().getString("token");
    }

    /** Runs the main looper, the clock moving 16 ms a step (pull-to-refresh re-posts itself while the clock stands). */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t <= millis; t += 16) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            run(0);
            Thread.sleep(10);
        }
    }
}

package com.welretia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.bean.Constant;
import com.welretia.sdk.moregame.callback.NotificationCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Plays the game and the SDK core for the tests and the example. */
public final class Host {

    /**
     * Every idleUntil wait fails after 10 s of real time.
     */
    private static final long TIMEOUT_MS = 10000;
    /**
     * Each round advances the looper clock 20 ms and sleeps 20 ms, so the looper clock keeps pace
     * with real time and delayed posts come due.
     */
    private static final long STEP_MS = 20;

    private Host() {
    }

    /** Hands the Application and the settings, given as keys and values, to the SDK core. */
    public static void init(String... keysAndValues) {
        Properties properties = new Properties();
        // Arguments go in key/value pairs, e.g. init("A", "1", "B", "2"). An odd count throws on
        // the last key; none gives empty settings.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        init(properties);
    }

    public static void init(Properties properties) {
        // Each call inits again, so a test can restart the SDK with other settings.
        WelretiaSDK.getInstance().init(RuntimeEnvironment.getApplication(), new SDKParams(properties));
    }

    /** Opens the game's Activity, with the permissions that the plug-ins ask granted. */
    public static Activity openGame() {
        // Granted before the Activity is built, so checks made while it is created already see
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the more-games server stand-in and points Constant's URLs at it. */
    public static MoregameServer startServer() throws Exception {
        MoregameServer server = new MoregameServer();
        // Must run before the push channel starts, since that posts to notification_url.
        Constant.notification_url = server.notificationUrl();
        Constant.moregame_url = server.moregameUrl();
        return server;
    }

    /** Starts a server that answers each request with the body given and points notification_url at it. */
    public static HttpServer startServerAnswering(String body) throws IOException {
        // Port 0 picks a free port, and the server listens on loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] data = body.getBytes("UTF-8");
            // For HttpServer, -1 means no body with Content-Length 0, while 0 would mean chunked.
            // So an empty body is sent as an empty 200.
            exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        // Only notification_url changes; moregame_url keeps its earlier value.
        Constant.notification_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /**
     * Runs the main looper, where the other threads' answers land, until the condition holds; its
     * clock goes with real time.
     */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + TIMEOUT_MS;
        while (true) {
            // The looper is idled before the check, so even a condition that is already true runs
            // one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() / 1000000 > end) {
                // fail() throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // The real-time sleep lets background threads, such as HttpUtil's, finish and post
            // their answers.
            Thread.sleep(STEP_MS);
        }
    }

    /** Puts a NotificationCallback in the channel's place that records each call in calls. */
    public static void recordNotifications(List<String> calls) {
        ATPUSH.getInstance().setNotificationCallback(new NotificationCallback() {
            @Override
            public void onNotifyShow() {
                calls.add("show");
            }

            @Override
            public void onNotifyError(int errorCode) {
                calls.add("error " + errorCode);
            }

            @Override
            public void onNotifyClose() {
                calls.add("close");
            }

            @Override
            public void onNotifyClick() {
                calls.add("click");
            }
        });
    }

    /** The analytics events logged so far, each its name and params. */
    public static List<String> events() {
        // Rebuilt from the log on each call, so it lists every event so far; earlier indexes stay
        // stable.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WelretiaAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }
}

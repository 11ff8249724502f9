/*
 * Tests the push channel against a local MoregameServer that each test starts fresh and stops
 * afterwards. The tests cover the form posted when WelretiaPush is created, the delayed popup,
 * show calls that do nothing under another channel, failures reaching InitCallback.onFailer, and
 * the method names the channel supports.
 */
package com.welretia.sdk.channel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.Host;
import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.callback.InitCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WelretiaPushTest {

    private MoregameServer server;

    @Before
    public void startServer() throws Exception {
        // Host.startServer also points the SDK's URL constants at this server, so it must run
        // before any WelretiaPush is created.
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startPostsTheGameAndShowsTheNotificationAfterADelay() throws Exception {
        Host.init("PUSH_CHANNEL", "welretia");
        Activity activity = Host.openGame();
        Application application = activity.getApplication();
        new WelretiaPush(activity);
        Host.idleUntil("the init answer", () -> server.getLastForm() != null);
        Map<String, String> form = server.getLastForm();
        assertEquals("welretia", form.get("channel_id"));
        // With no PUSH_PACKAGE setting, the package sent is the app's own.
        assertEquals("com.welretia.sdk", form.get("package"));
        assertEquals("2", form.get("screenOrientation"));
        assertEquals("more_game", form.get("action"));

        // The second WelretiaPush log line carries the result code from the server's answer.
        Host.idleUntil("the status", () -> ShadowLog.getLogsForTag("WelretiaPush").size() == 2);
        assertEquals("resultCode: 1", ShadowLog.getLogsForTag("WelretiaPush").get(1).msg);
        // After the answer, 1400 more milliseconds of looper time show no popup and 100 more show
        // one, which pins the delay to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(application).getLatestPopupWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(application).getLatestPopupWindow().isShowing());
    }

    @Test
    public void anotherStatusLeavesTheShowCallsDoingNothing() throws Exception {
        Host.init("PUSH_CHANNEL", "elsewhere", "PUSH_PACKAGE", "com.example.game");
        Activity activity = Host.openGame();
        WelretiaPush push = new WelretiaPush(activity);
        Host.idleUntil("the init answer", () -> server.getLastForm() != null);
        // PUSH_PACKAGE replaces the app's own package in the form.
        assertEquals("com.example.game", server.getLastForm().get("package"));

        // Two seconds is more than the delay seen in the first test, so a missing popup is not
        // merely late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        push.showNotification();
        push.showMoregame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerOrAnEmptyAnswerReachesOnFailer() throws Exception {
        // Stopping the server first makes the connection refused, and HttpUtil passes that on as
        // the exception's text.
        server.stop();
        Host.init();
        Activity activity = Host.openGame();
        List<String> failures = new ArrayList<>();
        InitCallback callback = new InitCallback() {
            @Override
            public void onSuccess(int resultCode) {
                failures.add("success " + resultCode);
            }

            @Override
            public void onFailer(String errorCode) {
                failures.add(errorCode);
            }
        };
        // Calls ATPUSH.init directly, so the recording callback receives the outcome.
        ATPUSH.getInstance().init(activity, 2, "welretia", "com.welretia.sdk", callback);
        Host.idleUntil("the failure", () -> !failures.isEmpty());
        assertTrue(failures.get(0), failures.get(0).startsWith("java.net.ConnectException"));

        // An empty 200 answer gets through HttpUtil but fails JSON parsing, so onFailer gets a
        // JSONException's text.
        HttpServer empty = Host.startServerAnswering("");
        ATPUSH.getInstance().init(activity, 2, "welretia", "com.welretia.sdk", callback);
        Host.idleUntil("the second failure", () -> failures.size() == 2);
        assertTrue(failures.get(1), failures.get(1).startsWith("org.json.JSONException"));
        // stop(0) closes the server at once instead of waiting for open exchanges.
        empty.stop(0);
    }

    @Test
    public void supportsExactlyItsListedMethods() {
        Host.init("PUSH_CHANNEL", "welretia");
        WelretiaPush push = new WelretiaPush(Host.openGame());
        // Names are matched case-sensitively, as "showmoregame" fails. "showNotifycation" is the
        // spelling the channel accepts.
        assertTrue(push.isSupportMethod("showMoregame"));
        assertTrue(push.isSupportMethod("showNotifycation"));
        assertFalse(push.isSupportMethod("showmoregame"));
        assertFalse(push.isSupportMethod("bannerAd"));
    }
}

/*
 * Robolectric tests of the more-games page. Setup opens a game, starts the channel, waits for its
 * first popup, calls showMoregame and keeps the activity intent that call starts in page. openPage
 * builds MoregameActivity from that intent and returns the shadow of the WebView at the top of its
 * content. Tests check the loaded URL and the reported events. They then follow a download from
 * the page through DownloadManager to the completion broadcast, whose receiver logs the file URI.
 */
package com.welretia.sdk.moregame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.Host;
import com.welretia.sdk.channel.push.WelretiaPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoregameActivityTest {

    private MoregameServer server;
    /**
     * The intent that starts MoregameActivity, taken once per test in setup.
     */
    private Intent page;

    /** Starts the channel and asks for more games, as the game does. */
    @Before
    public void showMoregame() throws Exception {
        server = Host.startServer();
        Host.init("PUSH_CHANNEL", "welretia");
        Activity game = Host.openGame();
        WelretiaPush push = new WelretiaPush(game);
        // showMoregame is called only after this popup appears, the sign that the channel's init
        // has answered.
        Host.idleUntil("the init answer", () -> shadowOf(game.getApplication()).getLatestPopupWindow() != null);
        push.showMoregame();
        // peek leaves the intent queued so the next line can take it.
        Host.idleUntil("the more-games page", () -> shadowOf(game).peekNextStartedActivity() != null);
        page = shadowOf(game).getNextStartedActivity();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ShadowWebView openPage() {
        MoregameActivity activity = Robolectric.buildActivity(MoregameActivity.class, page).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the WebView being the first child of android.R.id.content; any other view
        // there fails the cast.
        return shadowOf((WebView) content.getChildAt(0));
    }

    @Test
    public void opensThePageTheServerNames() {
        assertEquals(MoregameActivity.class.getName(), page.getComponent().getClassName());
        ShadowWebView web = openPage();
        assertEquals(server.url("/moregame.html"), web.getLastLoadedUrl());
        assertTrue(Host.events().contains("更多游戏-展示 {推送功能=消息通知}"));
    }

    @Test
    public void aDownloadFromThePageGoesToDownloadManagerAndItsCompletionToTheReceiver() {
        String apk = server.url("/files/starjump.apk");
        // Calls the listener as WebView would for a link: URL, user agent, content disposition,
        // MIME type and a length of 178 bytes.
        openPage().getDownloadListener().onDownloadStart(apk, "WebView", "attachment; filename=starjump.apk",
                "application/vnd.android.package-archive", 178);
        assertTrue(Host.events().contains("更多游戏-下载 {推送功能=消息通知}"));
        Application application = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        DownloadManager.Request request = manager.getRequest(0);
        assertEquals(apk, shadowOf(request).getUri().toString());

        // The broadcast below names this request by id 0.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(application.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Broadcasts are delivered on the main looper, so the looper must idle before the
        // receiver's log exists.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DownloadCompleteReceiver");
        assertEquals("content://downloads/all_downloads/0", logs.get(logs.size() - 1).msg);

        // A download that DownloadManager doesn't know has no file.
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(application.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        logs = ShadowLog.getLogsForTag("DownloadCompleteReceiver");
        assertEquals("null", logs.get(logs.size() - 1).msg);
    }
}

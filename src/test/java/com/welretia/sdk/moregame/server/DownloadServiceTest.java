/*
 * Tests DownloadService, which fetches a game's apk, shows progress as notification 1, and on
 * success starts an install and toasts. Downloads start either from a real popup tap or from an
 * intent built by download() around a gameInfo bean. Local HTTP servers supply the file:
 * MoregameServer for a whole file and a missing one, a hand-made server that stalls halfway, and a
 * closed port for a refused connection. Robolectric only records service starts, so start builds
 * and starts the service by hand.
 */
package com.welretia.sdk.moregame.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.Host;
import com.welretia.sdk.channel.push.WelretiaPush;
import com.welretia.sdk.moregame.utils.UtilTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The test Application, whose files directory and started Activities the assertions read.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    private MoregameServer server;

    @After
    public void stopServer() {
        // Only the tests that start a MoregameServer set this field.
        if (server != null) {
            server.stop();
        }
    }

    private static ServiceController<DownloadService> start(Intent intent) {
        // Flags 0 and start id 1. A later tap on the same controller passes a higher start id.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private Intent download(String apk) {
        // The bean is built from JSON holding only a game name and the apk URL.
        return new Intent(application, DownloadService.class)
                .putExtra("gameInfo", UtilTool.jsonToBean("{\"gameName\":\"StarJump\",\"apk\":\"" + apk + "\"}"));
    }

    @Test
    public void downloadsTheTappedGameAndStartsItsInstall() throws Exception {
        server = Host.startServer();
        Host.init("PUSH_CHANNEL", "welretia", "PUSH_PACKAGE", "com.welretia.games.roadrace");
        Activity game = Host.openGame();
        new WelretiaPush(game);
        Host.idleUntil("the popup", () -> shadowOf(application).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        popup.getContentView().findViewById(application.getResources()
                .getIdentifier("image_moregame", "id", application.getPackageName())).performClick();

        // The popup tap only recorded a service start. Running it here performs the download.
        start(shadowOf(game).getNextStartedService());
        Host.idleUntil("the install", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The install goes through the library's FileProvider as a content URI.
        assertEquals("com.welretia.sdk.moregame.fileprovider", install.getData().getAuthority());
        // The URI's last path segment names the file saved in the app's files directory, which
        // must match the server's starjump.apk byte for byte.
        File apk = new File(application.getFilesDir(), install.getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(new File(MoregameServer.class.getResource("files/starjump.apk").toURI()).toPath()),
                Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // No notification is left behind after a successful download.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aPendingDownloadShowsItsProgressAndIsNotFetchedAgain() throws Exception {
        // Holds back the second half of the file until finally releases it.
        CountDownLatch rest = new CountDownLatch(1);
        AtomicInteger fetches = new AtomicInteger();
        HttpServer halfway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        halfway.createContext("/game.apk", exchange -> {
            fetches.incrementAndGet();
            // Declares 4000 bytes but sends 2000 first, so progress stops at 50 percent while the
            // rest waits.
            exchange.sendResponseHeaders(200, 4000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[2000]);
            out.flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(new byte[2000]);
            out.close();
        });
        halfway.start();
        try {
            Intent intent = download("http://127.0.0.1:" + halfway.getAddress().getPort() + "/game.apk");
            ServiceController<DownloadService> service = start(intent);
            Host.idleUntil("half the file", () -> {
                Notification notification = shadowOf(notifications).getNotification(1);
                // 2000 of 4000 bytes gives 50, read from the notification's progress extra.
                return notification != null && notification.extras.getInt(Notification.EXTRA_PROGRESS) == 50;
            });
            // A second tap with start id 2 while the first download is pending must not fetch
            // again, and the toast count must stay at one.
            service.startCommand(0, 2);
            assertEquals(1, fetches.get());
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // Released in finally so the handler thread can finish even when an assertion fails.
            rest.countDown();
            halfway.stop(0);
        }
    }

    @Test
    public void aFailedDownloadToastsAndTheNextTapFetchesItAgain() throws Exception {
        // Binding and then closing a socket gives a local port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        start(download("http://127.0.0.1:" + port + "/game.apk"));
        Host.idleUntil("the failure", () -> "下载失败，网络异常".equals(ShadowToast.getTextOfLatestToast()));

        server = Host.startServer();
        ServiceController<DownloadService> service = start(download(server.url("/files/missing.apk")));
        // Four toasts fit two attempts that each toasted once on start and once on failure. A 404
        // is reported with the same text as a refused connection.
        Host.idleUntil("the failure of a missing file", () -> ShadowToast.shownToastCount() == 4);
        assertEquals("下载失败，网络异常", ShadowToast.getTextOfLatestToast());
        // The tap fetches it again: its toast, and the failure's too if the 404 has landed.
        service.startCommand(0, 2);
        // More than four shows that the failed download was not kept as pending, unlike the
        // stalled one.
        assertTrue(ShadowToast.shownToastCount() > 4);
    }

    @Test
    public void aStickyRestartWithNoIntentStopsTheService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A sticky restart delivers a null intent. The service returns START_NOT_STICKY and stops
        // itself.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

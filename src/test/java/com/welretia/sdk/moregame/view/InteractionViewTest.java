/*
 * Robolectric tests of the popup that the push channel shows over a game: its image and close
 * button, a tap that starts a download, and the reload toast when nothing is loaded. Each test
 * starts a local server through Host before the game opens, and stopServer stops it afterwards.
 * Tests that compare the calls list go through startRecording, so that list starts with exactly
 * one "show". The last tests stop or replace the server to make refreshes fail.
 */
package com.welretia.sdk.moregame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.Host;
import com.welretia.sdk.channel.push.WelretiaPush;
import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.server.DownloadService;
import com.welretia.sdk.moregame.utils.UtilTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractionViewTest {

    private MoregameServer server;
    private Activity activity;
    /**
     * The recorder from startRecording fills this list in order; tests compare the whole list, so
     * both order and count matter.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startPush() throws Exception {
        server = Host.startServer();
        // The other catalog game's package: the server always answers with StarJump, a popup.
        Host.init("PUSH_CHANNEL", "welretia", "PUSH_PACKAGE", "com.welretia.games.roadrace");
        activity = Host.openGame();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PopupWindow popup() {
        // Robolectric's shadow application keeps the most recently shown PopupWindow, or null
        // before any; a dismissed popup is still returned, so isShowing tells the two states
        // apart.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** Starts the channel, then records the notification's calls in its place. */
    private void startRecording() throws Exception {
        new WelretiaPush(activity);
        Host.idleUntil("the popup", () -> popup() != null);
        Host.recordNotifications(calls);
        popup().dismiss();
        ATPUSH.getInstance().showNotification();
        Host.idleUntil("the image", () -> calls.contains("show"));
    }

    private ImageView view(String name) {
        // An unknown name gives id 0, and findViewById then returns null.
        return popup().getContentView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void popupShowsTheGamesImageWithTheCloseButton() throws Exception {
        new WelretiaPush(activity);
        Host.idleUntil("the show event", () -> Host.events().contains("通知-展示 {推送功能=消息通知}"));
        assertTrue(popup().isShowing());
        assertTrue(view("image_moregame").getDrawable() instanceof BitmapDrawable);
        assertTrue(view("image_close").getBackground() != null);
    }

    @Test
    public void closeDismissesThePopup() throws Exception {
        startRecording();
        view("image_close").performClick();
        assertFalse(popup().isShowing());
        assertEquals(List.of("show", "close"), calls);
    }

    @Test
    public void aTapOnTheImageDownloadsTheGame() throws Exception {
        startRecording();
        view("image_moregame").performClick();
        assertEquals(List.of("show", "click"), calls);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The game reaches DownloadService as a Serializable extra under "gameInfo", and its apk
        // is the server's StarJump file.
        GameInfo game = (GameInfo) service.getSerializableExtra("gameInfo");
        assertEquals(server.url("/files/starjump.apk"), game.getApk());
    }

    @Test
    public void aGameWithNoApkStartsNothing() throws Exception {
        // Built from JSON with an empty apk and shown directly, with no push channel started, so
        // no channel popup comes before it.
        GameInfo game = UtilTool.jsonToBean("{\"gameName\":\"Soon\",\"img\":\"" + server.url("/files/starjump.png") + "\",\"apk\":\"\"}");
        new InteractionView(activity, game).showPopupWindow();
        view("image_moregame").performClick();
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void showingWithNothingLoadedToasts() throws Exception {
        startRecording();
        server.stop();
        ATPUSH.getInstance().showNotification();
        Host.idleUntil("the failed prefetch", () -> !ShadowLog.getLogsForTag("ATPUSH - HttpUtil").isEmpty());
        // The first show after the stop still shows the game loaded before it, so there is no
        // toast yet.
        assertEquals(0, ShadowToast.shownToastCount());
        // This show finds nothing left after the failed refresh and toasts instead.
        ATPUSH.getInstance().showNotification();
        Host.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("请重新加载更多游戏", ShadowToast.getTextOfLatestToast());
    }

    /** Each show shows the loaded game and refreshes it, until a refresh with the answer given has landed. */
    private void showUntilARefreshAnswers(String answer) throws Exception {
        startRecording();
        // The server whose answer the refreshes are meant to land; stop(0) closes it at once, with
        // no delay for open exchanges.
        HttpServer answering = Host.startServerAnswering(answer);
        // The condition itself shows once more on each poll, so the loop ends at the first show
        // that finds nothing loaded after a refresh got this answer.
        Host.idleUntil("the toast", () -> {
            ATPUSH.getInstance().showNotification();
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals("请重新加载更多游戏", ShadowToast.getTextOfLatestToast());
        answering.stop(0);
    }

    @Test
    public void aRefreshWithAnEmptyAnswerLeavesNothingToShow() throws Exception {
        showUntilARefreshAnswers("");
    }

    @Test
    public void aRefreshWithAnotherStatusLeavesNothingToShow() throws Exception {
        showUntilARefreshAnswers("{\"status\":\"0\"}");
    }
}

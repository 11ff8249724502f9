/*
 * Robolectric tests of VideoViewActivity, the page the channel starts when the server's game is a
 * video. Setup opens a game and waits for the started activity intent. It then starts recording
 * calls, builds the activity from that intent and keeps the shadow of its FullVideo view.
 * Robolectric plays nothing, so tests call the player's prepared, info, completion and error
 * listeners themselves. They check the loading dialog, the countdown, the close button and the
 * recorded calls.
 */
package com.welretia.sdk.moregame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.Host;
import com.welretia.sdk.channel.push.WelretiaPush;
import com.welretia.sdk.moregame.server.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    private MoregameServer server;
    private VideoViewActivity video;
    private ShadowVideoView player;
    private final List<String> calls = new ArrayList<>();

    /** Starts the channel on a game whose payload is a video, then opens the page it asks for. */
    @Before
    public void openTheVideo() throws Exception {
        server = Host.startServer();
        // The other catalog game's package: the server always answers with RoadRace, a video.
        Host.init("PUSH_CHANNEL", "welretia", "PUSH_PACKAGE", "com.welretia.games.starjump");
        Activity game = Host.openGame();
        new WelretiaPush(game);
        Host.idleUntil("the video page", () -> shadowOf(game).peekNextStartedActivity() != null);
        // Recording starts after the page was asked for, so calls holds only what the page itself
        // reports.
        Host.recordNotifications(calls);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        // shadowOf gives a ShadowVideoView here, so FullVideo has to be a VideoView.
        player = shadowOf((FullVideo) view("videoview"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View view(String name) {
        return video.findViewById(video.getResources().getIdentifier(name, "id", video.getPackageName()));
    }

    @Test
    public void playsTheGamesVideoWithTheLoadingDialogUntilPrepared() {
        assertEquals(server.url("/files/roadrace.mp4"), player.getVideoPath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // LoadingProgress is shown while the video prepares and dismissed by onPrepared.
        assertTrue(dialog instanceof LoadingProgress);
        assertTrue(dialog.isShowing());
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renderingStartReportsTheShowAndStartsTheCountdownAndTheEndShowsTheClose() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        // Set after prepare; with 5000 ms, the countdown's first text at rendering start is "4".
        player.setDuration(5000);
        ShadowMediaPlayer shadowPlayer = shadowOf(mediaPlayer);
        // Calls the info listener set on this MediaPlayer; onPrepared runs first so that one
        // exists, and rendering start is what reports "show".
        shadowPlayer.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(List.of("show"), calls);
        assertEquals(View.GONE, view("image_loadview").getVisibility());
        assertEquals("4", ((TextView) view("tv_time")).getText().toString());

        // The video ends between two ticks of the countdown, which then never reaches its last second.
        player.getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals(View.VISIBLE, view("image_close").getVisibility());
        assertEquals(View.GONE, view("tv_time").getVisibility());
    }

    @Test
    public void closeReportsAndFinishes() {
        view("image_close").performClick();
        // Only "close" appears, because without rendering start no "show" was reported.
        assertEquals(List.of("close"), calls);
        assertTrue(video.isFinishing());
    }

    @Test
    public void aTapOnTheFrameDownloadsTheGame() {
        // The view named frame takes the tap that reports "click" and starts DownloadService.
        view("frame").performClick();
        assertEquals(List.of("click"), calls);
        Intent service = shadowOf(video).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aPlayerErrorReportsAndFinishes() {
        player.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // MEDIA_ERROR_UNKNOWN is 1, so the call is recorded as "error 1".
        assertEquals(List.of("error 1"), calls);
        assertTrue(video.isFinishing());
    }
}

/*
 * Drives the SDK end to end under Robolectric. It loads settings from example/game.properties,
 * starts the more-games server, initialises the core through Host, then exercises the ad channel
 * (banner, interstitial, rewarded video) and the push channel (popup, download and install, video
 * page, more-games page). After each SDK call, Host.idleUntil runs the main looper until a visible
 * effect appears. Then print reports that effect with the analytics events logged since the last
 * report. startServer must come before init, because it points Constant's URLs at the local server
 * before any request goes out.
 */
package com.welretia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.welretia.moregameserver.MoregameServer;
import com.welretia.sdk.channel.csj.ad.CSJApplication;
import com.welretia.sdk.channel.csj.ad.ChuansjAd;
import com.welretia.sdk.channel.push.WelretiaPush;
import com.welretia.sdk.moregame.server.DownloadService;
import com.welretia.sdk.moregame.view.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The start: plays the game and the SDK core (and Android, where it starts a service), starts both
 * channels and prints what each call led to.
 * Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Count of analytics events already reported. print moves it to the current total, and the
     * waits compare against it so they only see an event that arrived after the last report.
     */
    private int eventsPrinted;

    @Test
    public void start() throws Exception {
        Properties params = new Properties();
        // The file is decoded as UTF-8 explicitly, because Properties.load(InputStream) would read
        // it as ISO-8859-1. The path is relative to the working directory of the test run.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("example/game.properties"), StandardCharsets.UTF_8)) {
            params.load(in);
        }
        MoregameServer server = Host.startServer();
        Host.init(params);
        // The application-level plug-in is created before the Activity-level ChuansjAd, the same
        // order ChuansjAdTest.start uses.
        new CSJApplication().onProxyCreate();
        Activity activity = Host.openGame();

        ChuansjAd ads = new ChuansjAd(activity);
        // The condition is already true, so this only idles the main looper for one step so that
        // posted preload work can run before the first ad call.
        Host.idleUntil("the ad preloads", () -> true);
        ads.bannerAd();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Host.idleUntil("the banner", () -> content.getChildCount() > 0);
        // The banner is taken as child 0 of the content view, so this relies on the bare Activity
        // having no content of its own.
        print("bannerAd(): attached " + ((TextView) content.getChildAt(0)).getText());
        ads.interstitialAd();
        // Waits for an event newer than the last one reported, so the interstitial's event is
        // printed under its own call and not under the next one.
        Host.idleUntil("the interstitial", () -> Host.events().size() > eventsPrinted);
        print("interstitialAd():");
        ads.rewardedVideoAd(new IAdsListener() {
            @Override
            public void onAdsLoaded() {
                System.out.println("rewardedVideoAd(): listener onAdsLoaded");
            }

            @Override
            public void onAdsComplete() {
                System.out.println("rewardedVideoAd(): listener onAdsComplete");
            }
        });
        Host.idleUntil("the rewarded video", () -> Host.events().size() > eventsPrinted);
        print("rewardedVideoAd():");

        WelretiaPush push = new WelretiaPush(activity);
        Host.idleUntil("the notification", () -> Host.events().size() > eventsPrinted);
        // The notification is a PopupWindow tracked by the Application's shadow. The form that
        // asked for it is read back from the server.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        print("new WelretiaPush(): notification popup showing " + popup.isShowing() + ", asked with " + server.getLastForm());
        // Looking up image_moregame by name and clicking it only records a service start in
        // Robolectric, so DownloadService is built and started by hand below.
        popup.getContentView().findViewById(activity.getResources()
                .getIdentifier("image_moregame", "id", activity.getPackageName())).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        print("tap on the popup: started " + download.getComponent().getShortClassName());
        // Flags 0 and start id 1, as the framework passes for a first start.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Host.idleUntil("the install", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        System.out.println("    downloaded, install started: " + install.getData() + " " + install.getType());

        push.showNotification();
        Host.idleUntil("the video page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The started intent is only recorded, so VideoViewActivity is built from it to read which
        // path its VideoView was given.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        VideoView videoView = player.findViewById(player.getResources().getIdentifier("videoview", "id", player.getPackageName()));
        print("showNotification(): started " + video.getComponent().getShortClassName() + " playing "
                + shadowOf(videoView).getVideoPath());

        push.showMoregame();
        Host.idleUntil("the more-games page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        print("showMoregame(): started " + page.getComponent().getShortClassName() + " on " + page.getStringExtra("web_url"));
        System.out.println("toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /** Prints what a call led to, with the analytics events it sent. */
    private void print(String what) {
        System.out.println(what);
        // Host.events() builds a new list from the log on each call, and subList keeps only the
        // entries from eventsPrinted onward.
        for (String event : Host.events().subList(eventsPrinted, Host.events().size())) {
            System.out.println("    analytics event: " + event);
        }
        eventsPrinted = Host.events().size();
    }
}

/*
 * Runs the interstitial's whole cycle in a single test. With no interstitial id, a call only
 * toasts. With an id, a new ChuansjAd loads it, the call shows it, and a reload follows the video.
 * A call right after is expected neither to show nor to toast. Loads are counted from the
 * channel's log tag and shows from the analytics events.
 */
package com.welretia.sdk.channel.csj.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welretia.sdk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Runs in a JVM of its own (surefire forks one per class), since AdSDK keeps a loaded interstitial for good. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private static long shows() {
        return Host.events().stream().filter(e -> e.startsWith("插屏-展示")).count();
    }

    private static long loads() {
        // Each load writes this exact message, so the count is the number of loads started.
        return ShadowLog.getLogsForTag("WelretiaSDKCSJ").stream().filter(l -> l.msg.equals("全屏视频在加载")).count();
    }

    @Test
    public void interstitialToastsWhenNoneLoadedShowsOnceAMinuteAndReloadsAfterTheVideo() throws Exception {
        Activity activity = Host.openGame();
        Host.init("CSJ_APPID", "5001");
        new CSJApplication().onProxyCreate();
        ChuansjAd ad = new ChuansjAd(activity);
        ad.interstitialAd();
        Host.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("正在加载插屏广告", ShadowToast.getTextOfLatestToast());

        // Re-initialises with an interstitial id. A new ChuansjAd is needed to start its load.
        Host.init("CSJ_APPID", "5001", "CSJ_AD_INTERSTITIAL", "9001");
        ad = new ChuansjAd(activity);
        Host.idleUntil("the load", () -> loads() == 1);
        ad.interstitialAd();
        Host.idleUntil("the show", () -> shows() == 1);
        // The second load message is the reload that follows the shown video.
        Host.idleUntil("the reload", () -> loads() == 2);

        ad.interstitialAd();
        // idle runs only what is already due and leaves the clock alone, so the repeat call comes
        // well within a minute of the show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shows());
        // Still only the first toast: the repeat call neither shows an ad nor toasts.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

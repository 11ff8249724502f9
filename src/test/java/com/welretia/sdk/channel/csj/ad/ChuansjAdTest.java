/*
 * Tests the ad channel by starting it as the host does and checking what a user or the analytics
 * log would see: events logged under their tag, toasts and the banner view in the Activity's
 * content. A test may call start again on the same Activity with new settings, to see how a fresh
 * ChuansjAd treats what the previous one left behind. calls records the IAdsListener callbacks in
 * the order they arrive.
 */
package com.welretia.sdk.channel.csj.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welretia.sdk.Host;
import com.welretia.sdk.IAdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChuansjAdTest {

    /**
     * Filled by listener, "loaded" then "complete" per rewarded video played.
     */
    private final List<String> calls = new ArrayList<>();
    private final IAdsListener listener = new IAdsListener() {
        @Override
        public void onAdsLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdsComplete() {
            calls.add("complete");
        }
    };

    /** Starts the ad channel as the host does: the application's plug-in first, then the Activity's. */
    private static ChuansjAd start(Activity activity, String... params) throws Exception {
        Host.init(params);
        new CSJApplication().onProxyCreate();
        ChuansjAd ad = new ChuansjAd(activity);
        // The condition is already true, so this idles the main looper for one step to let the
        // preload answers land.
        Host.idleUntil("the preloads", () -> true);
        return ad;
    }

    private static View banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the last child of the content view, or null when the content view is
        // empty.
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void startPreloadsTheInterstitialAndTheRewardedVideo() throws Exception {
        Activity activity = Host.openGame();
        // Keys and values alternate: an app id, an interstitial id and a video id.
        ChuansjAd ad = start(activity, "CSJ_APPID", "5001", "CSJ_AD_INTERSTITIAL", "9001", "CSJ_AD_VIDEO", "9002");
        ad.interstitialAd();
        ad.rewardedVideoAd(listener);
        // Three events are expected: the interstitial's show, then the rewarded video's show and
        // complete. No toast means both ads were preloaded in time.
        Host.idleUntil("both ads shown", () -> Host.events().size() >= 3);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("插屏-展示 {广告渠道=穿山甲}", Host.events().get(0));
        assertEquals("激励-展示 {广告渠道=穿山甲}", Host.events().get(1));
        assertEquals("激励-完整播放 {广告渠道=穿山甲}", Host.events().get(2));
    }

    @Test
    public void bannerShowsAtTheTopOrBottomAndANewOneReplacesTheOld() throws Exception {
        Activity activity = Host.openGame();
        ChuansjAd ad = start(activity, "CSJ_APPID", "5001", "CSJ_AD_BANNER", "9003");
        ad.bannerAd();
        Host.idleUntil("the banner", () -> banner(activity) != null);
        View top = banner(activity);
        // Without CSJ_AD_BANNER_BOTTOM the banner is placed at the top, centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        top.performClick();
        assertEquals(List.of("横幅-展示 {广告渠道=穿山甲}", "横幅-点击 {广告渠道=穿山甲}"), Host.events());

        // Restarts on the same Activity with CSJ_AD_BANNER_BOTTOM=true.
        ad = start(activity, "CSJ_APPID", "5001", "CSJ_AD_BANNER", "9003", "CSJ_AD_BANNER_BOTTOM", "true");
        ad.bannerAd();
        // Waits for a different view, because the old banner stays the last child until it is
        // replaced.
        Host.idleUntil("the new banner", () -> banner(activity) != top);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A single child means the old banner was removed, not stacked under the new one.
        assertEquals(1, content.getChildCount());
        View bottom = banner(activity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);

        // A long click is expected to remove the banner entirely.
        bottom.performLongClick();
        assertNull(banner(activity));
    }

    @Test
    public void bannerLoadErrorRemovesTheContainer() throws Exception {
        Activity activity = Host.openGame();
        ChuansjAd ad = start(activity, "CSJ_APPID", "5001", "CSJ_AD_BANNER", "9003");
        ad.bannerAd();
        Host.idleUntil("the banner", () -> banner(activity) != null);

        // The restart has no banner id, so the banner load fails, and the container left by the
        // first banner must go.
        ad = start(activity, "CSJ_APPID", "5001");
        ad.bannerAd();
        Host.idleUntil("the banner removed", () -> banner(activity) == null);
    }

    @Test
    public void rewardedVideoReportsLoadedThenCompleteAndToastsWhenNotReady() throws Exception {
        Activity activity = Host.openGame();
        ChuansjAd ad = start(activity, "CSJ_APPID", "5001", "CSJ_AD_VIDEO", "9002");
        // The second call comes before the next load lands: the shown ad is gone.
        ad.rewardedVideoAd(listener);
        ad.rewardedVideoAd(listener);
        Host.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        // The first call played the preloaded ad (loaded, then complete). The second found nothing
        // ready and only toasted.
        assertEquals(List.of("loaded", "complete"), calls);
        assertEquals("正在加载视频广告", ShadowToast.getTextOfLatestToast());

        // A later load that fails leaves the earlier ad in place, not ready.
        ad = start(activity, "CSJ_APPID", "5001");
        ad.rewardedVideoAd(listener);
        // Waits for the second toast, whose text differs from the first.
        Host.idleUntil("the second toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("广告未加载完成,请重新加载广告", ShadowToast.getTextOfLatestToast());
        // Still two, so the failed reload produced no listener calls.
        assertEquals(2, calls.size());
    }
}

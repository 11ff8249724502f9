// Stand-in for the CSJ ad SDK (an ad service, not served here): a full-screen video ad. Showing
// it runs its listener through show, video complete and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        // All three callbacks run at once, inside this call; the SDK's come as the ad plays.
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onAdClose();
    }
}

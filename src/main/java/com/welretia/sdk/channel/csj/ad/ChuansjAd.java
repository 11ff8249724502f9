/*
 * Adapts the IAds interface to the shared AdSDK singleton and forwards each ad request unchanged.
 * Creating an instance runs initSDK with the given activity.
 */
package com.welretia.sdk.channel.csj.ad;

import android.app.Activity;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IAds;
import com.welretia.sdk.IAdsListener;

public class ChuansjAd implements IAds {

    private AdSDK adSDK = AdSDK.getInstance();

    /**
     * Each new instance re-initializes the same singleton, which replaces its activity and repeats
     * the permission request.
     */
    public ChuansjAd(Activity activity) {
        adSDK.initSDK(activity, WelretiaSDK.getInstance().getSDKParams());
    }

    @Override
    public void bannerAd() {
        adSDK.showBanner();
    }

    @Override
    public void interstitialAd() {
        adSDK.showInterstitial();
    }

    @Override
    public void rewardedVideoAd(IAdsListener listener) {
        adSDK.showVideo(listener);
    }
}

package com.welretia.sdk.channel.csj.ad;

import android.app.Activity;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IAds;
import com.welretia.sdk.IAdsListener;

/**
 * IAds adapter that forwards each ad call to the shared AdSDK singleton.
 */
public class ChuansjAd implements IAds {

    private AdSDK _Instance = AdSDK.getInstance();

    public ChuansjAd(Activity activity) {
        // Each construction calls initSDK again, which swaps the activity and requests permissions
        // once more.
        _Instance.initSDK(activity, WelretiaSDK.getInstance().getSDKParams());
    }

    @Override
    public void bannerAd() {
        _Instance.showBanner();
    }

    @Override
    public void interstitialAd() {
        _Instance.showInterstitial();
    }

    @Override
    public void rewardedVideoAd(IAdsListener listener) {
        _Instance.showVideo(listener);
    }
}

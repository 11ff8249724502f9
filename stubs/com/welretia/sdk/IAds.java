// Stand-in for the Welretia SDK core's ad plug-in interface.
package com.welretia.sdk;

public interface IAds {

    void bannerAd();

    void interstitialAd();

    void rewardedVideoAd(IAdsListener listener);
}

// Stand-in for the Welretia SDK core's listener of a rewarded video.
package com.welretia.sdk;

public interface IAdsListener {

    void onAdsLoaded();

    void onAdsComplete();
}

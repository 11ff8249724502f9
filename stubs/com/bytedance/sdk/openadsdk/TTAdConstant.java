// Stand-in for the CSJ ad SDK (an ad service, not served here): its constants.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    int VERTICAL = 1;

    int TITLE_BAR_THEME_DARK = 1;

    int NETWORK_STATE_WIFI = 4;
    int NETWORK_STATE_3G = 3;
}

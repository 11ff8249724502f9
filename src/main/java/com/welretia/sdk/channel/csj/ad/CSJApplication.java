/*
 * Initializes the ByteDance open ad SDK when the host application is created, using the app id,
 * app name and debug flag from the SDK parameters. The other proxy hooks do nothing. AdSDK later
 * gets its ad loader from TTAdSdk.getAdManager(), which returns the SDK set up here.
 */
package com.welretia.sdk.channel.csj.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IApplicationListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class CSJApplication implements IApplicationListener {

    private String appId;
    private String appName;
    private boolean debug = false;


    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyCreate() {
        appId = WelretiaSDK.getInstance().getSDKParams().getString("CSJ_APPID");
        appName = WelretiaSDK.getInstance().getSDKParams().getString("CSJ_APPNAME");
        // CSJ_AD_DEBUG switches the ad SDK's debug logging on or off.
        debug = WelretiaSDK.getInstance().getSDKParams().getBoolean("CSJ_AD_DEBUG");
        Log.d("WelretiaSDKCSJ", "debug is " + debug);

        // Uses the Application object as the SDK context. Direct app downloads are allowed only on
        // Wi-Fi and 3G, and multi-process support is off.
        TTAdSdk.init(WelretiaSDK.getInstance().getApplication(), new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(appName)
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(debug) //调试日志开关，由配置读取
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build());


    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTerminate() {

    }
}

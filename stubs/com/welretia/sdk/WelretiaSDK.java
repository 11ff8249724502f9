// Stand-in for the Welretia SDK core's entry point, which the game's host loads; it is not in
// this repo. Holds what the host hands in and runs work on the main thread.
package com.welretia.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class WelretiaSDK {

    private static final WelretiaSDK instance = new WelretiaSDK();

    private Application application;
    private SDKParams sdkParams;

    public static WelretiaSDK getInstance() {
        return instance;
    }

    /** The host's call: hands in the game's Application and its SDK params. */
    public void init(Application application, SDKParams sdkParams) {
        this.application = application;
        this.sdkParams = sdkParams;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

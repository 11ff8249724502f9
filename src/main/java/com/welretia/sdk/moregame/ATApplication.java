/*
 * Application subclass that lazily builds one video HTTP proxy cache, capped at 50 MB and five
 * files, and hands it out through a static getter.
 */
package com.welretia.sdk.moregame;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ATApplication extends Application {
    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        // The app's Application must be ATApplication, or this cast throws ClassCastException.
        ATApplication application = (ATApplication) context.getApplicationContext();
        return application.proxy == null ? (application.proxy = application.newProxy()) : application.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 50).maxCacheFilesCount(5)
                .build();
    }
}

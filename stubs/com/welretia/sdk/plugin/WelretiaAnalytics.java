// Stand-in for the Welretia SDK core's analytics plug-in: logs each event.
package com.welretia.sdk.plugin;

import android.util.Log;

import java.util.Map;

public class WelretiaAnalytics {

    private static final WelretiaAnalytics instance = new WelretiaAnalytics();

    public static WelretiaAnalytics getInstance() {
        return instance;
    }

    public void event(String eventName, Map<String, Object> params) {
        Log.d("WelretiaAnalytics", eventName + " " + params);
    }
}

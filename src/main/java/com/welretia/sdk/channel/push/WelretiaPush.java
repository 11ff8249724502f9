/*
 * Connects the SDK's notification interface to the ATPUSH singleton. The constructor reads the
 * package and channel from the SDK params, falls back to the activity's package name minus its
 * last segment, and starts ATPUSH init in landscape. When init reports code 1, it marks itself
 * ready, registers analytics callbacks and schedules a first notification. The show methods do
 * nothing until that ready flag is set.
 */
package com.welretia.sdk.channel.push;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.INotification;
import com.welretia.sdk.SDKParams;
import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.bean.Constant;
import com.welretia.sdk.moregame.callback.InitCallback;
import com.welretia.sdk.moregame.callback.MoregameCallback;
import com.welretia.sdk.moregame.callback.NotificationCallback;
import com.welretia.sdk.plugin.WelretiaAnalytics;

import java.util.HashMap;
import java.util.Map;

public class WelretiaPush implements INotification{

    /**
     * isSupportMethod compares against these names by exact, case-sensitive equality.
     */
    private static final String[] supportedMethods = {"showMoregame", "showNotifycation"};

    private Map<String, Object> moregameMap;
    private Map<String, Object> notifyMap;
    /**
     * Written only from the init callback and false at first, so show calls made before
     * onSuccess(1), or after onFailer, are ignored; onSuccess(0) leaves it as it was.
     */
    private boolean isInit = false;

    public WelretiaPush(Activity activity){
        Log.d("WelretiaPush", "init");
        SDKParams sdkParams = WelretiaSDK.getInstance().getSDKParams();
        String packageName = sdkParams.getString("PUSH_PACKAGE");
        String channel = sdkParams.getString("PUSH_CHANNEL");
        // Only the package has a fallback; the channel is passed on exactly as read.
        if(packageName == null){
            packageName = getPackageName(activity);
        }
        ATPUSH.getInstance().init(activity, Constant.LANDSCAPE, channel, packageName, new InitCallback() {
            @Override
            public void onSuccess(int resultCode) {
                Log.d("WelretiaPush", "resultCode: " + resultCode);
                // ATPUSH passes 1 only after a status "1" answer and 0 for any other status, so 0
                // leaves this instance unready.
                if (resultCode == 1) {

                    isInit = true;
                    loadNotify();
                    // new Handler() binds to the looper of the thread running onSuccess, and
                    // Android's no-argument constructor throws if that thread has none.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNotification();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onFailer(String errorCode) {

                isInit = false;
            }
        });
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        boolean result = false;
        for (String str : supportedMethods) {
            if (str.equals(methodName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Drops the last dot-separated segment, for example "com.example.game" becomes "com.example".
     */
    public String getPackageName(Activity context) {
        String packageName = context.getPackageName();
        int index = packageName.lastIndexOf(".");
        return packageName.substring(0, index);
    }


    // 注册通知和更多游戏的统计回调
    private void loadNotify() {

        // Both maps hold the same single entry and go as parameters with each analytics event:
        // notifyMap for notification events, moregameMap for more-game events.
        notifyMap = new HashMap<>();
        notifyMap.put("推送功能", "消息通知");
        moregameMap = new HashMap<>();
        moregameMap.put("推送功能", "消息通知");

        // Only show and click reach analytics; error and close are left empty.
        ATPUSH.getInstance().setNotificationCallback(new NotificationCallback() {
            @Override
            public void onNotifyShow() {
                WelretiaAnalytics.getInstance().event("通知-展示", notifyMap);
            }

            @Override
            public void onNotifyError(int errorCode) {
            }

            @Override
            public void onNotifyClose() {
            }

            @Override
            public void onNotifyClick() {
                WelretiaAnalytics.getInstance().event("通知-点击", notifyMap);
            }

        });


        // Only show and download reach analytics; error and close are left empty.
        ATPUSH.getInstance().setMoregameCallback(new MoregameCallback() {
            @Override
            public void onShow() {

                WelretiaAnalytics.getInstance().event("更多游戏-展示", moregameMap);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDownload() {

                WelretiaAnalytics.getInstance().event("更多游戏-下载", moregameMap);
            }
        });

    }

    @Override
    public void showMoregame() {
       if(isInit){
           ATPUSH.getInstance().showGameforWeb();
       }
    }

    @Override
    public void showNotification() {
        if(isInit){
            ATPUSH.getInstance().showNotification();
        }
    }
}

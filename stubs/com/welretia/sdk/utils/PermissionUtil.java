// Stand-in for the Welretia SDK core's permission helper: answers from the permissions held.
package com.welretia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

public class PermissionUtil {

    public interface PermissionRequestCallback {

        void granted();

        void denied();
    }

    /** Calls granted() when every listed permission is held, else denied(). */
    public static void withPermission(Context context, String packageName, Map<String, String> permissions,
                                      PermissionRequestCallback callback) {
        for (String permission : permissions.keySet()) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                callback.denied();
                return;
            }
        }
        callback.granted();
    }
}

/*
 * Notifies the popup notification's show, error code, close and click.
 */
package com.welretia.sdk.moregame.callback;

public interface NotificationCallback {

    void onNotifyShow();

    void onNotifyError(int errorCode);

    void onNotifyClose();

    void onNotifyClick();
}

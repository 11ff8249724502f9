/*
 * Notifies the more-games page's show, load error, close and download start.
 */
package com.welretia.sdk.moregame.callback;

public interface MoregameCallback {

    void onShow();

    void onError();

    void onClose();

    void onDownload();
}

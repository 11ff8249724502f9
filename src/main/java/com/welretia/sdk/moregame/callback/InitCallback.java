/*
 * Result of an init call: a result code, or an error string.
 */
package com.welretia.sdk.moregame.callback;

public interface InitCallback {

    void onSuccess(int resultCode);

    void onFailer(String errorCode);
}

/*
 * Callback pair that receives either a response string or an error string.
 */
package com.welretia.sdk.moregame.callback;

public interface ICallback {

    void onResponse(String rsp);

    void onError(String error);
}

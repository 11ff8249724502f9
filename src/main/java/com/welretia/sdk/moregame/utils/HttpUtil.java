/*
 * Sends HTTP requests with HttpURLConnection. postRequest form-encodes a map into a body, while
 * getRequest passes no body. Both go through request, which starts a new thread per call to run
 * send. send uses POST only when a body is given, treats any status but 200 as an IOException and
 * reads the whole answer as UTF-8. The answer, or the IOException's toString, is posted to the
 * main looper, where onResponse or onError runs.
 */
package com.welretia.sdk.moregame.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welretia.sdk.moregame.callback.ICallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs each request on a background thread and hands the answer, or the error, to the callback
 * on the main thread.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * Connect and read timeout in milliseconds, ten seconds each.
     */
    private static final int TIMEOUT = 10000;

    /** Posts the params form-encoded; a param with no value is left out. */
    public static void postRequest(Context context, String url, Map<String, String> params, ICallback callback) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value drops the whole pair, key included. An empty string is still sent,
                // as "key=".
                if (param.getValue() == null) {
                    continue;
                }
                // The separator goes only between pairs, so {a=1, b=2} becomes a=1&b=2, in the
                // map's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // The only checked exception here is UnsupportedEncodingException, which cannot occur
            // for UTF-8. It is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // An empty or all-null map still gives a POST with an empty body, because only a null body
        // selects GET.
        request(url, body.toString(), callback);
    }

    public static void getRequest(Context context, String url, ICallback callback) {
        // The null body is what makes send issue a GET.
        request(url, null, callback);
    }

    private static void request(final String url, final String body, final ICallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    response = send(url, body);
                } catch (IOException e) {
                    // The callback receives the exception's toString, which starts with the class
                    // name, for example java.net.ConnectException. WelretiaPushTest relies on that
                    // prefix.
                    error = e.toString();
                    LogUtils.d(TAG, url + ": " + error);
                }
                // Copied into final locals so the inner Runnable can capture them.
                final String rsp = response;
                final String err = error;
                // Posting to the main looper makes the callback run on the main thread, never on
                // this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) {
                            callback.onResponse(rsp);
                        } else {
                            callback.onError(err);
                        }
                    }
                });
            }
        }).start();
    }

    private static String send(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            if (body != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Every status but 200 fails, including other 2xx codes such as 204. The message
            // carries the code, for example "HTTP 404".
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                data.write(buffer, 0, read);
            }
            in.close();
            // The bytes are gathered in full before decoding, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly.
            return data.toString("UTF-8");
        } finally {
            // Runs after both success and failure, so the connection is released even when the
            // status check throws.
            con.disconnect();
        }
    }
}

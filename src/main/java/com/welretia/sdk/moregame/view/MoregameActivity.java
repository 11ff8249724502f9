/*
 * Reports the page's life to the MoregameCallback held by ATPUSH. onShow fires as soon as the load
 * begins, onError fires on a main-frame load failure, onDownload fires when the page starts a
 * download, and onClose fires in onDestroy. The callback is read once in onCreate and used by all
 * four.
 */
package com.welretia.sdk.moregame.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.callback.MoregameCallback;
import com.welretia.sdk.moregame.utils.LogUtils;

/**
 * Shows the more-games page named by the "web_url" extra; a download started from the page goes
 * to DownloadManager, whose completion broadcast reaches DownloadCompleteReceiver.
 */
public class MoregameActivity extends Activity {

    private static final String TAG = "MoregameActivity";

    private MoregameCallback moregameCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per Activity, so a callback set on ATPUSH afterwards only reaches Activities
        // created later.
        moregameCallback = ATPUSH.getInstance().getMoregameCallback();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed subresources such as images are ignored. Only a failure of the page
                // itself reaches onError.
                if (request.isForMainFrame()) {
                    LogUtils.d(TAG, "onReceivedError: " + error.getDescription());
                    moregameCallback.onError();
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The guessed name is used both as the notification title and as the saved file's
                // name.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                request.setTitle(fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalFilesDir(MoregameActivity.this, Environment.DIRECTORY_DOWNLOADS, fileName);
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                LogUtils.d(TAG, "download: " + url);
                // Fires once the request is queued, not when the file finishes downloading.
                moregameCallback.onDownload();
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("web_url"));
        // Called right after loadUrl starts, before the page has loaded, so onError may still
        // follow onShow.
        moregameCallback.onShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onClose comes from onDestroy, so it also fires when the Activity is destroyed for
        // reasons other than the user leaving.
        moregameCallback.onClose();
    }
}

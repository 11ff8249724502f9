/*
 * Receives the system download manager's download-complete broadcast and logs the content URI of
 * the finished download. It does nothing else with the file.
 */
package com.welretia.sdk.moregame.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,intent.toUri(0));

        if(intent == null){
            return;
        }
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
            // The id names the finished download, with -1 as the fallback when the broadcast
            // carries none; the manager resolves that id to a URI.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadFileUri = manager.getUriForDownloadedFile(downloadApkId);
            Log.d(TAG,downloadFileUri+"");
        }
    }
}

/*
 * Started service that downloads a game's APK over HTTP on a worker thread, shows its progress in
 * a notification, and then opens the package installer. onStartCommand reads a serialized GameInfo
 * and compares its APK URL with the one stored in the "ApkInfo" preferences, so a URL already
 * being downloaded is not started again. The URL is stored when the thread starts. The thread
 * reports the outcome to the handler: what 1 with the file path on success, what 0 on failure. The
 * handler runs on the main thread, clears the stored URL, shows a toast and, on success, installs
 * the APK.
 */
package com.welretia.sdk.moregame.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.utils.LogUtils;
import com.welretia.sdk.moregame.utils.ResUtils;
import com.welretia.sdk.moregame.utils.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Set once in onCreate, before any onStartCommand, so every DownloadThread builds its path
     * from it.
     */
    String apkDir;

    int gameId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAPKDir();

    }

    /**
     * Uses the external storage root when it is mounted and the app's private files directory
     * otherwise.
     */
    private void initAPKDir(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            apkDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }else {
            apkDir= getApplicationContext().getFilesDir().getAbsolutePath();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died brings no intent: nothing is left to download.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Read under the "gameInfo" key, the same key that InteractionView and VideoViewActivity
        // use when they start this service.
        GameInfo gameInfo = (GameInfo) intent.getSerializableExtra("gameInfo");

        // getPreferences returns "" when no URL is stored. A first click therefore always starts a
        // download, and a second click on the same URL is ignored until the handler clears the
        // file.
        if(!gameInfo.getApk().equals(UtilTool.getPreferences(this,"ApkInfo","url"))){
            //启动子线程下载
            new DownloadThread(gameInfo,startId).start();

            Toast.makeText(getApplicationContext(),"正在下载",Toast.LENGTH_LONG).show();
            UtilTool.putPreferences(DownloadService.this,"ApkInfo","url",gameInfo.getApk());
        }


        // The default return lets the system restart the service with a null intent, which the
        // check at the top handles.
        return super.onStartCommand(intent,flags,startId);
    }

    private class DownloadThread extends Thread {
        private GameInfo gameInfo;
        private int startId;
        private String apkPath;
        private NotificationManager manager;

        private DownloadThread(GameInfo info,int id){
            gameInfo = info;
            this.startId = id;
            // The timestamp keeps repeated downloads of one game apart, e.g. apkDir +
            // "/Foo_<millis>.apk".
            apkPath = apkDir+"/"+gameInfo.getGameName()+"_"+System.currentTimeMillis()+".apk";

            manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            LogUtils.d(TAG,"startId: "+startId);
        }

        @Override
        public void run() {
            NotificationCompat.Builder builder =  new NotificationCompat.Builder(DownloadService.this);
            builder.setContentTitle(gameInfo.getGameName())
                    .setContentText("正在下载")
                    .setSmallIcon(ResUtils.getDrawable(getApplicationContext(),"app_icon"));
            // The notification id is the start id, so parallel downloads get separate
            // notifications and the cancel at the end removes only this one.
            manager.notify(startId,builder.build());

            LogUtils.d(TAG, Thread.currentThread().getName());
            File apkFile = new File(apkPath);
            if(!apkFile.exists()){
                // Creates the target directory if it is missing, so the FileOutputStream below can
                // create the file.
                apkFile.getParentFile().mkdirs();
            }

            try {
                URL url = new URL(gameInfo.getApk());
                LogUtils.d(TAG,"url: "+gameInfo.getApk());
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("GET");
                con.connect();
                int downloadedLength = 0;
                int readLength = 0;
                byte [] data = new byte[1024*2];
                // The Content-Length header is the denominator of the progress percentage.
                long contentLength = con.getContentLength();

                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    LogUtils.d(TAG, "apk size: " + contentLength);
                    InputStream inputStream = con.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(apkFile);

                    while ((readLength = inputStream.read(data)) != -1) {
                        //写入文件
                        outputStream.write(data, 0, readLength);
                        //更新进度
                        downloadedLength += readLength;
                        // The float cast avoids integer division. For example, 2048 of 4096 bytes
                        // gives 0.5 * 100 = 50, where int division would stay at 0 until the end.
                        int progress = (int) ((downloadedLength / (float) contentLength) * 100);

                        builder.setProgress(100, progress, false);
                        builder.setContentText("下载"+progress+"%");
                        manager.notify(startId,builder.build());
                    }

                    // Reuses the builder, so the title, icon and progress bar carry over into the
                    // finished state.
                    builder.setContentTitle("开始安装")
                            .setContentText("安装中...")
                            .setAutoCancel(true);
                    manager.notify(startId,builder.build());

                    // Hands the path to the main-thread handler, which shows the toast and starts
                    // the installer.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = apkPath;
                    handler.sendMessage(message);

                    inputStream.close();
                    outputStream.close();
                    con.disconnect();
                }else {
                    // Any non-200 response is reported as a failure.
                    handler.sendEmptyMessage(0);
                }
            }catch (Exception e){
                LogUtils.d(TAG,e+"");
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            }

            // Reached after success, failure and exceptions alike. stopSelf(startId) stops the
            // service only if this is the latest start request, so a newer download keeps it
            // running.
            manager.cancel(startId);
            LogUtils.d(TAG,"stopSelf: "+startId);
            DownloadService.this.stopSelf(startId);
        }
    }

    /**
     * Created during field initialisation on the service's main thread, so handleMessage runs
     * there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears the whole "ApkInfo" file after either outcome, which lets the same URL be
            // downloaded again.
            UtilTool.clearPreferences(DownloadService.this,"ApkInfo");
            if(msg.what == 1){
                Toast.makeText(getApplicationContext(),"下载完成",Toast.LENGTH_LONG).show();
                String apkPath = (String) msg.obj;
                installApk(apkPath);
            }else {
                Toast.makeText(getApplicationContext(),"下载失败，网络异常",Toast.LENGTH_LONG).show();
            }
        }
    };


    private void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(apkPath);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String authority = getPackageName()+".fileprovider";
            LogUtils.d(TAG,authority);

            Uri data = FileProvider.getUriForFile(getApplicationContext(), authority, apkFile);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        }else {
            intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }
}

/*
 * Plays a game's promo video full screen, with a countdown of the seconds left. It streams through
 * ATApplication's caching proxy, falling back to the direct URL if the proxy cannot be obtained.
 * The show callback fires when rendering first starts, and a playback error reports the error code
 * and finishes the activity. The close button appears when the countdown ends or the video
 * completes, and back presses are ignored. Tapping the frame starts DownloadService for the game's
 * APK. The playback position is saved on pause and restored on restart.
 */
package com.welretia.sdk.moregame.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretia.sdk.moregame.ATApplication;
import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.callback.NotificationCallback;
import com.welretia.sdk.moregame.server.DownloadService;
import com.welretia.sdk.moregame.utils.LogUtils;
import com.welretia.sdk.moregame.utils.ResUtils;
import com.danikula.videocache.HttpProxyCacheServer;

public class VideoViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ATVideoViewActivity";

    private FrameLayout frameLayout;
    private FullVideo videoview;
    private ImageView image_close;
    private ImageView image_loadview;
    private TextView tv_time;

    private LoadingProgress dialog;

    private String proxyUrl;
    private GameInfo gameInfo;

    private NotificationCallback notificationCallback;

    private int totalTime;
    private boolean isShowReported = false;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout(this, "activity_video"));
        Configuration cf = this.getResources().getConfiguration();
        // Locks the requested orientation to the one the activity opened in.
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        notificationCallback = ATPUSH.getInstance().getNotificationCallback();
        initview();
        // The loading dialog is shown before playback and is closed by onPrepared or onError.
        openDialog();
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameInfo");
        // If the proxy throws, the exception is caught and the raw video URL is played instead.
        try {
            proxyUrl = getProxy().getProxyUrl(gameInfo.getVideo());
            LogUtils.d(TAG, "proxyUrl: " + proxyUrl);
        } catch (Exception e) {
            proxyUrl = gameInfo.getVideo();
        }
        videoview.setVideoPath(proxyUrl);
        videoview.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.VISIBLE);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                closeDialog();
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                // The flag limits onNotifyShow to once per playback; the countdown
                                // resets it when it reaches its end.
                                if (!isShowReported) {
                                    notificationCallback.onNotifyShow();
                                    isShowReported = true;
                                }
                                image_loadview.setVisibility(View.GONE);
                                // Duration is in milliseconds, so a 15000 ms video shows 15000 /
                                // 1000 - 1 = 14.
                                totalTime = videoview.getDuration();
                                tv_time.setText(totalTime / 1000 - 1 + "");
                                // Starts the tick immediately; the runnable then reposts itself
                                // every second.
                                handler.postDelayed(countdownRunnable, 0);
                                return true;

                        }
                        return false;
                    }
                });
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Passes the MediaPlayer error code on, then tears down the dialog and the
                // activity.
                notificationCallback.onNotifyError(what);
                closeDialog();
                finish();
                return false;
            }
        });
        // The countdown can miss its last second, so the video's end shows the close button too.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                tv_time.setVisibility(View.GONE);
                image_close.setVisibility(View.VISIBLE);
            }
        });
        videoview.start();

    }

    private void initview() {
        frameLayout = findViewById(ResUtils.getId(this, "frame"));
        videoview = findViewById(ResUtils.getId(this, "videoview"));
        tv_time = findViewById(ResUtils.getId(this, "tv_time"));
        image_close = findViewById(ResUtils.getId(this, "image_close"));
        image_loadview = findViewById(ResUtils.getId(this, "image_loadview"));
        image_close.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
    }

    private HttpProxyCacheServer getProxy() throws Exception {
        return ATApplication.getProxy(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoview != null) {
            videoview.pause();
            // Saved after pausing so onRestart can seek back to the same frame.
            position = videoview.getCurrentPosition();
            LogUtils.d(TAG, "position: " + position);
        }
    }

    @Override
    protected void onRestart() {
        // onRestart runs only after the activity was stopped, and resumes playback from the saved
        // position.
        super.onRestart();
        if (videoview != null) {
            videoview.seekTo(position);
            videoview.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops its once-a-second reposting after the activity is gone.
        handler.removeCallbacks(countdownRunnable);
        videoview.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with names resolved through ResUtils, matching how initview found the
        // views.
        if (view.getId() == ResUtils.getId(this, "image_close")) {
            notificationCallback.onNotifyClose();
            finish();
        } else if (view.getId() == ResUtils.getId(this, "frame")) {
            // An empty APK URL makes a tap on the video do nothing.
            if (gameInfo.getApk().isEmpty()) {
                return;
            }
            notificationCallback.onNotifyClick();
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("gameInfo", gameInfo);
            startService(intent);
        }
    }


    private void openDialog() {
        // The null check creates only one dialog; closeDialog resets it to null.
        if (dialog == null) {
            dialog = new LoadingProgress(this, ResUtils.getStyle(this, "CustomDialog"));
            dialog.show();
        }
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the activity leaves only through the close button or a playback
        // error.
        return;
    }

    /**
     * Bound to the main thread, so the runnable can touch views directly.
     */
    private Handler handler = new Handler();
    // Updates the countdown once a second and shows the close button when it reaches the end
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // While paused or finished the tick changes nothing but keeps rescheduling, so the
            // countdown freezes and resumes with playback.
            if (videoview.isPlaying()) {
                // Example with totalTime 15000: at position 13500, 1500 / 1000 - 1 = 0; at 14200,
                // 800 / 1000 - 1 = -1, which shows the close button. The -1 case is hit only if a
                // tick lands in the last second while playing.
                int secondsLeft = (totalTime - videoview.getCurrentPosition()) / 1000 - 1;
                if (secondsLeft == -1) {
                    tv_time.setVisibility(View.GONE);
                    image_close.setVisibility(View.VISIBLE);
                    isShowReported = false;
                }
                tv_time.setText(secondsLeft + "");
            }
            handler.postDelayed(countdownRunnable, 1000);
        }
    };
}

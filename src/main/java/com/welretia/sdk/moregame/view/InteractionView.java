/*
 * Shows a full-screen popup over an activity with a game image and a close button. The image loads
 * asynchronously through Glide, and the show callback fires only once the bitmap arrives. Tapping
 * the image starts DownloadService with the GameInfo, and tapping close reports the close and
 * dismisses the popup. Callbacks go to the notification callback taken from ATPUSH at
 * construction.
 */
package com.welretia.sdk.moregame.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.callback.NotificationCallback;
import com.welretia.sdk.moregame.server.DownloadService;
import com.welretia.sdk.moregame.utils.LogUtils;
import com.welretia.sdk.moregame.utils.ResUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class InteractionView implements View.OnClickListener{
    private static final String TAG = "InteractionView";

    private PopupWindow popupWindow;

    private Activity context;
    private ImageView imageView_mg,imageView_close;
    private GameInfo gameInfo;

    private NotificationCallback notificationCallback;

    public InteractionView(Activity context, GameInfo gameInfo){
        this.context = context;
        this.gameInfo = gameInfo;

        // Fetched once, so a callback registered after this view is built is not used.
        notificationCallback = ATPUSH.getInstance().getNotificationCallback();
    }

    public void showPopupWindow(){
        // With no GameInfo, nothing is inflated and no popup appears.
        if (gameInfo == null){
            return;
        }
        LogUtils.d(TAG,"showPopupWindow");
        View view = LayoutInflater.from(context).inflate(ResUtils.getLayout(context,"activity_notification"),null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        // Focusable makes the popup take touch and key input ahead of the activity beneath it.
        popupWindow.setFocusable(true);
        popupWindow.setElevation(8);
        popupWindow.setTouchable(true);

        imageView_mg = view.findViewById(ResUtils.getId(context,"image_moregame"));
        imageView_close = view.findViewById(ResUtils.getId(context,"image_close"));

        // The close icon and the show callback are set only when the bitmap is ready. Until then
        // the close button has no background.
        Glide.with(context).load(gameInfo.getImg()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView_mg.setImageBitmap(resource);
                imageView_close.setBackground(context.getResources().getDrawable(ResUtils.getDrawable(context,"close"),null));
                notificationCallback.onNotifyShow();
            }
        });
        // Both views share this listener, and onClick tells them apart by resource id.
        imageView_close.setOnClickListener(this);
        imageView_mg.setOnClickListener(this);
        // Anchored to the activity's decor view and centred with no offset.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER,0,0);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ResUtils.getId(context,"image_close")){
            LogUtils.d(TAG,"image_close");
            notificationCallback.onNotifyClose();
            popupWindow.dismiss();
        }else if(view.getId() == ResUtils.getId(context,"image_moregame")){
            LogUtils.d(TAG,"image_moregame");
            LogUtils.d(TAG,"gameInfo url: "+gameInfo.getApk());
            // An empty APK URL makes the image tap a no-op, with no click callback and no
            // download.
            if(gameInfo.getApk().isEmpty()){
                return;
            }
            notificationCallback.onNotifyClick();

            Intent intent = new Intent(context,DownloadService.class);
            intent.putExtra("gameInfo",gameInfo);
            // The popup stays open after the download starts; only the close button dismisses it.
            context.startService(intent);
        }
    }

}

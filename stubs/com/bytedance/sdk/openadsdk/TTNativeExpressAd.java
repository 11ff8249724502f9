// Stand-in for the CSJ ad SDK (an ad service, not served here): a banner ad. Rendered, it is a
// plain view that reports onRenderSuccess, onAdShow once attached, onAdClicked on a click; a long
// click stands for choosing a dislike reason.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private static final float HEIGHT_DP = 50;

    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /**
     * Renders locally as a TextView labelled with the code id instead of an ad from the service,
     * and onRenderSuccess always reports a height of 50 whatever the slot asked.
     */
    public void render() {
        final float density = context.getResources().getDisplayMetrics().density;
        final TextView view = new TextView(context);
        view.setText("Ad " + adSlot.getCodeId());
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFFFC107);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (adSlot.getExpressViewWidth() * density));
        view.setMinHeight((int) (HEIGHT_DP * density));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, 0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "not interested");
                }
                return true;
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, 0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(view, adSlot.getExpressViewWidth(), HEIGHT_DP);
            }
        });
    }
}

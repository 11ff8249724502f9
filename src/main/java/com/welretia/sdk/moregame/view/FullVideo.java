package com.welretia.sdk.moregame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the place its layout gives it, whatever the video's aspect ratio.
 */
public class FullVideo extends VideoView {

    public FullVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) ignores the video's own size. It takes the spec's size for
        // EXACTLY and AT_MOST, and 0 for UNSPECIFIED, so the picture stretches to the given box.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}

package com.welretia.sdk.moregame.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The dialog shown while the video loads: a spinning progress bar that the back key can't close.
 */
public class LoadingProgress extends Dialog {

    public LoadingProgress(Context context, int theme) {
        super(context, theme);
        // Neither the back key nor an outside touch dismisses it; only dismiss() from code closes
        // it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}

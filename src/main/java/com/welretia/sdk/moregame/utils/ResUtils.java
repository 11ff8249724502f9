package com.welretia.sdk.moregame.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the library needs no R class of its own.
 */
public class ResUtils {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Returns 0 when the package has no resource of that name and type; no exception is thrown.
     * For example getId(ctx, "image_moregame") looks up R.id.image_moregame of the app.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no generated R class.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdByName(context, "color", name));
    }
}

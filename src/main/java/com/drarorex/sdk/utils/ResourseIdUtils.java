/*
 * Each getter passes its resource type to one getIdentifier lookup against the running app's
 * package name.
 */
package com.drarorex.sdk.utils;

import android.content.Context;

/**
 * 按名称取宿主应用包中的资源 id
 */
public class ResourseIdUtils {
    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getColorId(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    private static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type, so callers must check
        // for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

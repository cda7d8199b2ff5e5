/*
 * Resolves resource ids by name at run time within the app's own package; each public method fixes
 * the resource type and delegates to the one shared lookup below.
 */
package cn.mividor.extension.util;

import android.content.Context;

/**
 * 按名称查找资源 id。
 */
public class RHelper {
    private RHelper() {
    }

    public static int getLayoutResIDByName(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getIdResIDByName(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStringResIDByName(Context context, String name) {
        return getResId(context, name, "string");
    }

    private static int getResId(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists, so
        // callers must check for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

/*
 * Finds resource ids at runtime by name and type inside the host app's package, so views, layouts
 * and strings can be looked up without a generated R class. getIdentifier returns 0 when nothing
 * matches, and each lookup passes that 0 back unchanged, except the string-text helper at the end.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class RHelper {

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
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

    public static int getColorResIDByName(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getStringResIDByName(Context context, String name) {
        return getResId(context, name, "string");
    }

    /**
     * 返回字符串资源的文字（找不到时返回名称本身）
     */
    public static String getStringResNameByName(Context context, String name) {
        int id = getStringResIDByName(context, name);
        // When the string resource is missing, the caller gets the requested name itself; for
        // example, a dialog title shows gy_exit_dialog_title_txt literally instead of failing.
        return id == 0 ? name : context.getString(id);
    }
}

/*
 * Records display facts during initialization into shared static holders. The current
 * configuration orientation and the pixel size go to GyConstants. The game's requested orientation
 * goes to GameParamManager as a landscape flag.
 */
package cn.mividor.gyyxsdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;

/**
 * 屏幕信息（初始化时调用）
 */
public class ScreenUtil {

    /**
     * 当前界面方向，Configuration.ORIENTATION_LANDSCAPE / ORIENTATION_PORTRAIT，并记入 GyConstants
     */
    public static int getScreenOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // Side effect: every call also overwrites the orientation stored in GyConstants, so the
        // last caller's value wins.
        GyConstants.setGameScreenOrientation(orientation);
        return orientation;
    }

    /**
     * 记录屏幕宽高
     */
    public static void initWindowScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        GyConstants.setScreenWidth(metrics.widthPixels);
        GyConstants.setScreenHeight(metrics.heightPixels);
    }

    /**
     * 游戏传入的横竖屏："portrait"（不区分大小写）为竖屏，其他值为横屏
     */
    public static void initScreenOrientation(String screenOrientation) {
        // The literal is on the left, so a null argument is fine. Null or any text other than
        // portrait, such as "Landscape", gives true (landscape), while "PORTRAIT" gives false.
        GameParamManager.setScreenOrientation(!"portrait".equalsIgnoreCase(screenOrientation));
    }
}

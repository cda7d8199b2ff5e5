/*
 * Supplies a stable random identifier for the app. On first construction it loads the id from a
 * private `SharedPreferences` file. If the stored id is absent or empty, it generates a random
 * UUID and persists it. The singleton then keeps the same instance, so later `getInstance` calls
 * ignore their context and return the same id.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DevicesIdUtil {
    private static DevicesIdUtil devicesIdUtil;
    private final String DEVICE_ID_TAG = "DEVICE_ID_TAG";
    private String saveDeviceId;

    private DevicesIdUtil(Context context) {
        saveDeviceId = getDeviceIdForSharedPreferences(context);
        if (!TextUtils.isEmpty(saveDeviceId)) {
            return;
        }

        // `apply` writes in the background, but the new id is held in memory at once, so
        // `getDevicesId` sees it immediately.
        saveDeviceId = UUID.randomUUID().toString();
        saveDeviceIdForSharedPreferences(context, saveDeviceId);
    }

    public static DevicesIdUtil getInstance(Context context) {
        if (devicesIdUtil == null) {
            devicesIdUtil = new DevicesIdUtil(context);
        }
        return devicesIdUtil;
    }

    public String getDevicesId(){
        return saveDeviceId;
    }

    /**
     * 存储DeviceId
     */
    private void saveDeviceIdForSharedPreferences(Context context,String devicesId){
        // Both the file name and the key are "DEVICE_ID_TAG". The reader below must use the same
        // pair, or a new UUID would be generated.
        SharedPreferences sp = context.getSharedPreferences("DEVICE_ID_TAG",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(DEVICE_ID_TAG,devicesId);
        edit.apply();
    }

    private String getDeviceIdForSharedPreferences(Context context){
        SharedPreferences sp = context.getSharedPreferences("DEVICE_ID_TAG",Context.MODE_PRIVATE);
        return sp.getString(DEVICE_ID_TAG,"");
    }


}

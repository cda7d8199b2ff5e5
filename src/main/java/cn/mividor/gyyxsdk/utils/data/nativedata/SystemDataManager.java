/*
 * Reads, writes and removes single string values in one private SharedPreferences file, taking the
 * key and data from a SystemDataManagerParams. get fills that object's result slot and returns the
 * same object. save and clean use apply, so the change is visible in memory at once and is written
 * to disk later.
 */
package cn.mividor.gyyxsdk.utils.data.nativedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，不做缓存：每次都读写同一个文件
 */
public class SystemDataManager {
    private static final String PREFS_NAME = "gyyx_sdk_data";

    private SharedPreferences prefs(SystemDataManagerParams params) {
        return params.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SystemDataManagerParams get(SystemDataManagerParams params) {
        // A missing key leaves null in returnData.
        params.setReturnData(prefs(params).getString(params.getKey().getKey(), null));
        return params;
    }

    public void save(SystemDataManagerParams params) {
        prefs(params).edit().putString(params.getKey().getKey(), params.getSaveData()).apply();
    }

    public void clean(SystemDataManagerParams params) {
        prefs(params).edit().remove(params.getKey().getKey()).apply();
    }
}

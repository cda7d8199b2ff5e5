/*
 * Carries one keyed request to SystemDataManager and back. The caller supplies the context, the
 * key and, for save, the data; get writes the stored value into returnData.
 */
package cn.mividor.gyyxsdk.utils.data.nativedata;

import android.content.Context;

/**
 * 一次本地存取：键、要保存的值、读到的值（不存在时为 null）
 */
public class SystemDataManagerParams {
    private final Context context;
    private final SharepreferenceEnum key;
    private String saveData;
    private String returnData;

    public SystemDataManagerParams(Context context, String saveData, SharepreferenceEnum key) {
        this.context = context;
        this.saveData = saveData;
        this.key = key;
    }

    public Context getContext() {
        return context;
    }

    public SharepreferenceEnum getKey() {
        return key;
    }

    public String getSaveData() {
        return saveData;
    }

    public void setSaveData(String saveData) {
        this.saveData = saveData;
    }

    public String getReturnData() {
        return returnData;
    }

    /**
     * Package-private so that only SystemDataManager in this package fills in the read result;
     * other callers see it through getReturnData.
     */
    void setReturnData(String returnData) {
        this.returnData = returnData;
    }
}

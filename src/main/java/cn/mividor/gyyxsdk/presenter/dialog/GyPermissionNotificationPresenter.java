/*
 * Records, through InitDataModel, whether the permission explanation screen has been shown and
 * whether the user refused reading phone state; each method writes one fixed marker string.
 */
package cn.mividor.gyyxsdk.presenter.dialog;

import android.content.Context;

import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;

/**
 * 权限申请说明类
 */

public class GyPermissionNotificationPresenter extends GyBaseActivity {

    /**
     * Created once in the constructor; both methods write through this one model.
     */
    private final InitDataModel initDataModel;

    /**
     * @param context 上下文
     */
    public GyPermissionNotificationPresenter(Context context){
        initDataModel = new InitDataModel(context);
    }

    /**
     * 保存权限说明界面已展示的onCreate标识
     */
    public void programSaveOnCreateIdentification() {
        initDataModel.savePermissionNotificationLayoutIsShown("onCreate");

    }

    /**
     * 拒绝读取设备信息权限，保存拒绝标识
     */
    public void programSaveDisagreePermissionNotification() {
        initDataModel.saveDisagreeGetPhoneStatePermission("disagree");
    }
}

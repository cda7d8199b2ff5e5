/*
 * Startup requests and the phone-state permission flow. It records terms acceptance and asks the
 * server whether to show the floating bar. It also decides whether to show the permission notice,
 * request the permission, or finish initialization at once. That decision reads three local values
 * written by the save methods here. It ends either with the init listener completing with null or
 * with one of two activities started on the UI thread.
 */
package cn.mividor.gyyxsdk.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyPermissionNotificationDialogActivity;
import cn.mividor.gyyxsdk.view.floating.GyFloatingBar;

import java.util.ArrayList;
import java.util.HashMap;

public class InitDataModel extends BaseModel {

    public InitDataModel(Context context) {
        super(context);
    }


    /**
     * Builds its own map instead of getBaseRequestMap, so it carries no deviceId, glfp, oaId or
     * androidId. It is a GET with the wait dialog.
     */
    public void acceptTerms( GyyxModelListener listener) {
        HashMap<String,String> paramMap=new HashMap<>();
        paramMap.put("regSource", "phone");
        paramMap.put("appId", GameParamManager.getAppId());
        paramMap.put("extendId", GameParamManager.getExtendId());
        paramMap.put("osType","android");
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        getRequest(UrlEnum.ACCEPT_TERMS, paramMap, listener);
    }

        public void initUserInformation(){

    }
    private void suspensionBallShowState(GyyxModelListener listener){
        HashMap<String, String> paramMap = getBaseRequestMap();
        // Posted with the wait dialog; showFloatingBar reads the reply's data field.
        paramMap.put("configKey", "suspensionBall");
        postRequest(UrlEnum.SUSPENSION_BALL_SWITCH, paramMap, listener);
    }

    public void showFloatingBar(final String loginType, final GyFloatingBar floatingBarView){
        suspensionBallShowState(new GyyxModelListener() {
            @Override
            public void onSuccess(String resultJson) {
                String statusJson=JsonUtil.getStringByJson(resultJson,"data");
                // The bar shows only when data is exactly "true" and loginType is non-empty and
                // not "other". Anything else, or onFail, hides it. Special Error replies call
                // neither method, so the bar stays as it was.
                if(!TextUtils.isEmpty(statusJson) && "true".equals(statusJson) && !TextUtils.isEmpty(loginType) && !loginType.equals("other")){
                    floatingBarView.show();
                } else {
                    floatingBarView.hide();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                floatingBarView.hide();
            }
        });
    }

    /**
     * 保存用户挂断或拒绝读取电话号码权限的时间
     */
    public void savePermissionDisagreeTime(long time){
        // Stored as a decimal string. programOneHourGetPermission subtracts it from the current
        // time in seconds, so callers must pass epoch seconds.
        saveSystemData(SharepreferenceEnum.DISAGREE_TIME,time+"");
    }

    /**
     * 保存是否展示过授权申请弹框
     */
    public void savePermissionNotificationLayoutIsShown(String value){
        saveSystemData(SharepreferenceEnum.PERMISSION_NOTIFICATION_LAYOUT_ON_CREATE,value);
    }

    /**
     * 保存用户之前是否拒绝过读取电话号码权限
     */
    public void saveDisagreeGetPhoneStatePermission(String value){
        saveSystemData(SharepreferenceEnum.DISAGREE_PERMISSION_NOTIFICATION_BUTTON,value);
    }



    /**
     * 先申请弹框，再申请读取电话号码权限
     */
    public void getPhoneStatePermission(){
        // The checks run in order. A stored refusal finishes init at once. Otherwise, if the
        // notice was already shown, the one-hour rule applies. Otherwise the notice activity is
        // launched.
        String isShown=getSystemData(SharepreferenceEnum.PERMISSION_NOTIFICATION_LAYOUT_ON_CREATE);
        String disAgreePhonePermission = getSystemData(SharepreferenceEnum.DISAGREE_PERMISSION_NOTIFICATION_BUTTON);

        if(!TextUtils.isEmpty(disAgreePhonePermission)){
            ListenerManager.getInitListener().onComplete(null);
            return;
        }else if(!TextUtils.isEmpty(isShown)){
            programOneHourGetPermission();
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Context is cast to Activity just above, so this model must be built with an
                // Activity or the cast throws.
                Intent intent=new Intent(context,GyPermissionNotificationDialogActivity.class);
                context.startActivity(intent);
            }
        });


    }

    /**
     * 拒绝后一小时内不再申请电话权限
     */
    private void programOneHourGetPermission() {
        // Stays -1 when the stored value is missing or not a number. That skips the wait and goes
        // straight to the permission request.
        long disagreeTime = -1;
        try {
            disagreeTime = Long.parseLong(getSystemData(SharepreferenceEnum.DISAGREE_TIME));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (disagreeTime > 0) {
            long time = System.currentTimeMillis() / 1000 - disagreeTime;
            // A gap of 0 to 3600 seconds, inclusive, finishes init without asking. E.g. stored
            // 1000 and now 4000 gives 3000, so it skips; now 4700 gives 3700, so it asks. A
            // negative gap, from a clock set back, also asks.
            if (time >= 0 && time <= 3600) {
                ListenerManager.getInitListener().onComplete(null);
                return;
            }
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> permission = new ArrayList<>();
                permission.add("PHONE_STATE");
                // InvisibleActivity receives the permission list [PHONE_STATE] and init set to
                // true.
                Intent intent = new Intent(context, InvisibleActivity.class);
                intent.putStringArrayListExtra("permission", permission);
                intent.putExtra("init", true);
                context.startActivity(intent);
            }
        });
    }
}

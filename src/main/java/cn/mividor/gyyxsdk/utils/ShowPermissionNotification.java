/*
 * Shows an overlay explaining why permissions are requested. It inflates a layout, picks the
 * message from the permission names and adds the view to the activity's decor view after 500 ms.
 * The view is returned so the caller can remove it later, and null is returned for an empty list
 * or any failure during setup.
 */
package cn.mividor.gyyxsdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mividor.gyyxsdk.R;

import java.util.List;

public class ShowPermissionNotification {

    public View showNotification(final Activity activity ,List<String> permissionList){
        final View notificationView;
        try {
            // An empty list shows nothing and returns null.
            if (permissionList.isEmpty() || permissionList.equals("PUSH")){
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(activity);
            notificationView = inflater.inflate(R.layout.flypig_permission_notification , null);
            // Adding to the decor view draws the notice above the activity's own content.
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            TextView vContent = notificationView.findViewById(RHelper.getIdResIDByName(activity, "tv_notification_content"));
            int content = permissionNotificationContent(permissionList);
            vContent.setText(content);
            // 延迟500毫秒后再添加到DecorView
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        decorView.addView(notificationView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },500);
            return notificationView;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Checks run in a fixed priority and the first match wins: ["LOCATION","CAMERA"] gets the
     * camera/microphone text because that check comes before location. A list with no listed name
     * yields -1.
     */
    private int permissionNotificationContent(List<String> permissionList) {
        int content;
        if (permissionList.contains("STORAGE") || permissionList.contains("PHONE") ) {
            content = R.string.save_permission_notification;
        }else if(permissionList.contains("CAMERA") || permissionList.contains("MICROPHONE")) {
            content = R.string.micro_permission_notification;
        }else if(permissionList.contains("LOCATION")){
            content = R.string.location_permission_notification;
        }else if(permissionList.contains("PHONE_STATE")){
            content = R.string.permission_notification;
        }else {
            content = -1;
        }
        return content;
    }
}

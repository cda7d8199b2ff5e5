/*
 * Runs a runtime permission request from a transparent activity and reports a single
 * granted/refused result. onCreate turns the "permission" extra into a set of system permissions
 * plus the SDK groups used for the explanation banner, and requests only the permissions not yet
 * granted. onRequestPermissionsResult folds the per-permission results into one boolean. Both
 * paths end in onResult, which removes the banner; for the initialization flow it also stores the
 * flag, records a refusal time and completes init, then finishes without animation. When nothing
 * is missing, no dialog or banner appears at all.
 */
package cn.mividor.gyyxsdk.permission.request;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.ShowPermissionNotification;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 透明界面：申请运行时权限，申请时在顶部显示权限用途说明。
 * extra "permission"：SDK 权限组名（PHONE_STATE、STORAGE、PHONE、CAMERA、MICROPHONE、LOCATION）或系统权限全名；
 * extra "init" 为 true 时由初始化流程发起：结束后完成初始化，拒绝时记录拒绝时间（秒）。
 */
public class InvisibleActivity extends Activity {
    /**
     * Checked in onRequestPermissionsResult so that results carrying any other request code are
     * ignored.
     */
    private static final int REQUEST_CODE = 1001;

    /** SDK 权限组 → 系统权限 */
    private static final Map<String, String[]> GROUPS = new LinkedHashMap<>();

    static {
        // Insertion order of this map decides which group groupOf returns first; as listed, each
        // system permission appears under exactly one group.
        GROUPS.put("PHONE_STATE", new String[]{Manifest.permission.READ_PHONE_STATE});
        GROUPS.put("STORAGE", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        GROUPS.put("PHONE", new String[]{Manifest.permission.CALL_PHONE});
        GROUPS.put("CAMERA", new String[]{Manifest.permission.CAMERA});
        GROUPS.put("MICROPHONE", new String[]{Manifest.permission.RECORD_AUDIO});
        GROUPS.put("LOCATION", new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Read before the restore check in onCreate, so a recreated activity still knows to finish the
     * init flow when the pending result arrives.
     */
    private boolean isInit;
    /**
     * Banner returned by ShowPermissionNotification; it is null when nothing was shown, and
     * onResult sets it back to null after removing it.
     */
    private View notificationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInit = getIntent().getBooleanExtra("init", false);
        if (savedInstanceState != null) {
            // 重建时系统仍会回调 onRequestPermissionsResult，不再重复申请
            return;
        }
        ArrayList<String> names = getIntent().getStringArrayListExtra("permission");
        if (names == null) {
            names = new ArrayList<>();
        }
        // Linked sets drop duplicates and keep order, e.g. ["STORAGE", READ_EXTERNAL_STORAGE]
        // yields one group, STORAGE, and two permissions.
        Set<String> groups = new LinkedHashSet<>();
        Set<String> permissions = new LinkedHashSet<>();
        for (String name : names) {
            if (GROUPS.containsKey(name)) {
                groups.add(name);
                permissions.addAll(Arrays.asList(GROUPS.get(name)));
            } else if (name != null) {
                // A full system permission name is requested as given and is mapped back to a
                // group only for the banner text; an unknown name is still requested but adds no
                // banner entry.
                permissions.add(name);
                String group = groupOf(name);
                if (group != null) {
                    groups.add(group);
                }
            }
        }
        List<String> missing = new ArrayList<>();
        // Below API 23 missing stays empty, so the flow reports success straight away without
        // asking.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // Also covers an empty or absent extra: with no permissions to ask for, the result is
        // success.
        if (missing.isEmpty()) {
            onResult(true);
            return;
        }
        // Shown before the request so the explanation is on screen while the system dialog is
        // open.
        notificationView = new ShowPermissionNotification().showNotification(this, new ArrayList<>(groups));
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 系统权限所属的 SDK 权限组（用于说明文字），未知时为 null
     */
    private static String groupOf(String permission) {
        for (Map.Entry<String, String[]> entry : GROUPS.entrySet()) {
            if (Arrays.asList(entry.getValue()).contains(permission)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Starts false for an empty result array, which the platform delivers when the request is
        // interrupted, so only a non-empty, all-granted result counts as granted.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            LogUtil.i("权限 " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " 已授权" : " 被拒绝"));
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        onResult(granted);
    }

    private void onResult(boolean granted) {
        // The parent check skips a banner that was never attached or has already been removed.
        if (notificationView != null && notificationView.getParent() instanceof ViewGroup) {
            ((ViewGroup) notificationView.getParent()).removeView(notificationView);
        }
        notificationView = null;
        if (isInit) {
            // In the init flow this flag receives the combined result of whatever permissions were
            // requested.
            GyConstants.PHONE_STATE_GRANTED = granted;
            if (!granted) {
                // Stored in seconds: the current millisecond time divided by 1000.
                new InitDataModel(this).savePermissionDisagreeTime(System.currentTimeMillis() / 1000);
            }
            // Called on both grant and refusal, so init always completes once the permission step
            // ends.
            ListenerManager.getInitListener().onComplete(null);
        }
        finish();
        // Zero enter and exit animations keep the transparent activity from visibly animating out.
        overridePendingTransition(0, 0);
    }
}

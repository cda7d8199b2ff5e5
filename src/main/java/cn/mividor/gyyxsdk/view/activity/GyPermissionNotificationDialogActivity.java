/*
 * Explains why a permission is needed and lets the user agree or decline. On create, the presenter
 * records that the screen was opened. Then init looks up both buttons and initEvent attaches their
 * listeners, in that order because initEvent uses the fields init fills. Agree passes a one-item
 * permission list and the init flag to InvisibleActivity, then closes. Decline saves the refusal
 * through the presenter, completes the shared init listener with null, then closes.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.presenter.dialog.GyPermissionNotificationPresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

import java.util.ArrayList;

/**
 * 权限申请重要性展示界面
 */
public class GyPermissionNotificationDialogActivity extends GyBaseActivity {

    private Button btnAgree;
    private Button btnDisagree;
    /**
     * Created in onCreate before init runs. It is used both when the screen opens and in the
     * decline handler.
     */
    private GyPermissionNotificationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_dialog_permission_notification"));
        presenter = new GyPermissionNotificationPresenter(this);
        presenter.programSaveOnCreateIdentification();
        init();
        initEvent();
    }

    private void init() {
        btnAgree = findViewById(RHelper.getIdResIDByName(this, "btn_agree_permission"));
        btnDisagree = findViewById(RHelper.getIdResIDByName(this, "btn_disagree_permission"));
    }

    private void initEvent() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> permission = new ArrayList<>();
                permission.add("PHONE_STATE");
                Intent intent = new Intent(GyPermissionNotificationDialogActivity.this, InvisibleActivity.class);
                intent.putStringArrayListExtra("permission", permission);
                intent.putExtra("init", true);
                startActivity(intent);
                // Finishing right after starting InvisibleActivity removes this dialog from the
                // back stack, so leaving the permission screen does not bring it back.
                finish();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存不同意权限申请的信息
                presenter.programSaveDisagreePermissionNotification();
                //触发回调函数
                ListenerManager.getInitListener().onComplete(null);
                // The init listener in ListenerManager must already be registered here, since its
                // result is called directly.
                finish();
            }
        });


    }

}

/*
 * Shows a one-button dialog with one of two bodies. If the launching intent sets
 * isJumpToPermission, it shows fixed permission-explanation text, and confirming opens
 * InvisibleActivity to request the phone-state permission. Otherwise it shows the intent's message
 * text, and confirming just closes it. onCreate reads both extras before initView, because the
 * text choice and the click handler both branch on jumpToPermission.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.RHelper;

import java.util.ArrayList;

/**
 * 展示跳转到权限申请界面的dialog
 */
public class GyNotificationDialogActivity extends GyBaseActivity{
    /**
     * Set once in onCreate from the isJumpToPermission extra, and false when that extra is absent.
     */
    private boolean jumpToPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_dialog_notification"));
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        jumpToPermission = intent.getBooleanExtra("isJumpToPermission", false);
        initView(message);
    }

    private void initView(String message) {
        TextView content = findViewById(RHelper.getIdResIDByName(this,"notification_content"));
        TextView title = findViewById(RHelper.getIdResIDByName(this, "notification_title"));
        // In permission mode the message extra is ignored. Otherwise the title is cleared and the
        // message becomes the body, which is null if the extra was missing.
        if (jumpToPermission) {
            title.setText(R.string.permission_description_title);
            content.setText(R.string.permission_description_content);
        } else {
            title.setText("");
            content.setText(message);
        }
        Button onClickButton = findViewById(RHelper.getIdResIDByName(this,"notification_ok"));
        onClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception from startActivity is only logged. Because finish sits inside the
                // same try, the dialog then stays open.
                try{
                    if (jumpToPermission) {
                        ArrayList<String> permission = new ArrayList<>();
                        permission.add("PHONE_STATE");
                        Intent intentSend = new Intent(GyNotificationDialogActivity.this, InvisibleActivity.class);
                        intentSend.putStringArrayListExtra("permission", permission);
                        intentSend.putExtra("init", true);
                        startActivity(intentSend);
                    }
                    finish();
                } catch (Exception e) {
                    LOGGER.info(e);
                }
            }
        });
    }
}

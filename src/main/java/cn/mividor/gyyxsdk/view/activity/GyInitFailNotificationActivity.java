/*
 * Shows a fixed init-failure notice. It fills the title and content of a generic notification
 * layout with the init-fail strings and finishes itself when OK is tapped.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 初始化失败提示
 */
public class GyInitFailNotificationActivity extends GyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is a shared notification dialog, so the texts are set here instead of coming
        // from the layout.
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_dialog_notification"));
        TextView title = findViewById(RHelper.getIdResIDByName(this, "notification_title"));
        TextView content = findViewById(RHelper.getIdResIDByName(this, "notification_content"));
        title.setText(RHelper.getStringResNameByName(this, "gy_init_fail_title"));
        content.setText(RHelper.getStringResNameByName(this, "gy_init_fail_content"));
        Button ok = findViewById(RHelper.getIdResIDByName(this, "notification_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity is finished; no listener or result is sent.
                finish();
            }
        });
    }
}

/*
 * Shows a static explanation screen whose one button closes it. It uses the generated R layout and
 * id directly instead of looking names up through RHelper.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.mividor.gyyxsdk.R;

public class GyRealNameExplainActivity extends  GyBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flypig_activity_real_name_explain);
        Button finishBtn = (Button) findViewById(R.id.btn_realname_explain);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}

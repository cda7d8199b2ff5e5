/*
 * Shows either the privacy policy or the service terms in a WebView, chosen by the
 * service_terms_type intent extra. The URL starts from a string resource and carries appId, terms,
 * timestamp, sign and type. The sign is MD5.sign over the route path and query signed with the app
 * key. Both signatures are computed from the same second-resolution timestamp, and the branch uses
 * the one that matches its terms value.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.utils.MD5;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;

public class GyAgreeContentActivity extends GyBaseActivity{
    private String termsType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_agree_content"));
        Intent intent=getIntent();
        // The extra may be absent. A null value, or any value other than user_privacy_protocol,
        // shows the service terms.
        termsType=intent.getStringExtra("service_terms_type");
        initTitle();
        WebView wv = findViewById(RHelper.getIdResIDByName(this, "wv_agree_content"));
        // JavaScript is turned on so the terms page can run its scripts.
        wv.getSettings().setJavaScriptEnabled(true);
        String privacy = "privacy";
        String service = "service";
        String url;
        // 签名与链接使用同一时间戳
        long timestamp = System.currentTimeMillis() / 1000;
        // The signed text lists the parameters in the order appId, terms, timestamp, type. The
        // loaded URL inserts sign before type, so the order of each string must not be changed on
        // its own.
        String privacySign = MD5.sign("/accept/terms/route/v3" + "?appId="+ GameParamManager.getAppId() + "&terms=" + privacy + "&timestamp=" + timestamp +"&type=" +getString(R.string.type), GameParamManager.getAppKey(), "UTF-8");
        String serviceSign = MD5.sign("/accept/terms/route/v3" + "?appId="+ GameParamManager.getAppId() + "&terms=" + service + "&timestamp=" + timestamp +"&type=" +getString(R.string.type), GameParamManager.getAppKey(), "UTF-8");
        if ("user_privacy_protocol".equals(termsType)) {
            // The parameters are appended straight after the resource string, so
            // flypig_privacy_policy has to end in a way that lets "appId=" begin a query
            // parameter.
            url = getString(R.string.flypig_privacy_policy) + "appId=" + GameParamManager.getAppId()
                    +"&terms=" + privacy + "&timestamp=" + timestamp  + "&sign=" + privacySign+"&type=" +getString(R.string.type);
            wv.loadUrl(url);
        }else {
            url = getString(R.string.flypig_privacy_policy) + "appId=" + GameParamManager.getAppId()
                    +"&terms=" + service + "&timestamp=" + timestamp  + "&sign=" + serviceSign+"&type=" +getString(R.string.type);
            wv.loadUrl(url);
        }
    }
    private void initTitle(){
        FloatCustToolbar floatCustToolbar = findViewById(RHelper.getIdResIDByName(this,"usercenter_toolbar"));
        // Uses the same rule as the URL choice, so the title always matches the page that loads.
        if (!TextUtils.isEmpty(termsType)&&termsType.equals("user_privacy_protocol")){
            floatCustToolbar.setTitleText("隐私协议");
        }else {
            floatCustToolbar.setTitleText("服务条款");
        }
        floatCustToolbar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View view) {
                // Tapping the left toolbar image just closes this screen.
                viewFinish();
            }
        });
    }
}

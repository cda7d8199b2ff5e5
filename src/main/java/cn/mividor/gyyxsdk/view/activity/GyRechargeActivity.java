/*
 * Lets the user pick a recharge type and pay. GyRechargePresenter drives the flow through the
 * IRechargeView callbacks. onCreate picks a layout and binds views and listeners before asking the
 * presenter for recharge info, because showGoodInfo and the pay callbacks write into those views.
 * Payment goes either to GyWxPayPluginActivity with a WeChatPayEntity or into the embedded
 * WebView. The WebView's WeChat pay redirect is started as a system intent for result, and that
 * result is reported back to the presenter. The back key and the toolbar's left image both report
 * a cancel.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.presenter.recharge.GyRechargePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IRechargeView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;
import cn.mividor.gyyxsdk.view.widget.GyRechargeItemView;
import cn.wyx.sw.WeChatPayEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值界面
 */

public class GyRechargeActivity extends GyBaseActivity implements IRechargeView {
    /**
     * Request code for the external pay intent started from the WebView. onActivityResult reacts
     * only to this code.
     */
    public static final int payRequestCode = 1000;
    GyRechargeItemView mRechargeItems;
    GyRechargePresenter mRechargePresenter;
    Button mBtnRecharge;
    TextView mTvGoodName;
    TextView mTvGoodPrice;

    /**
     * Outer container whose background switches between the recharge colour and transparent in
     * showPayLayout and hidePayLayout.
     */
    LinearLayout payPage;
    LinearLayout payLayout;
    WebView payWeb;

    private FloatCustToolbar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(GameParamManager.isScreenOrientation()){
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_recharge"));
        }else{
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_protrait_recharge"));
        }

        mRechargePresenter = new GyRechargePresenter(this, this);
        initTitle();
        initView();
        initEvent();
        mRechargePresenter.programRechargeInfo();
    }

    private void initTitle() {
        mTitleBar = (FloatCustToolbar) findViewById(RHelper.getIdResIDByName(this, "recharge_title_bar"));
        mTitleBar.setTitleText(getText(RHelper.getStringResIDByName(this, "gy_phone_recharge_title_txt")).toString());
    }

    private void initView() {
        payPage = (LinearLayout) findViewById(RHelper.getIdResIDByName(this, "ll_pay_page"));
        payLayout = (LinearLayout) findViewById(RHelper.getIdResIDByName(this, "ll_pay_layout"));
        mBtnRecharge = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_recharge"));
        mRechargeItems = (GyRechargeItemView) findViewById(RHelper.getIdResIDByName(this, "gy_recharge_items"));
        mTvGoodName = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_good_name"));
        mTvGoodPrice = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_good_price"));

        // JavaScript is enabled because the H5 pay page runs in this view. Wide viewport with
        // overview mode scales a wide page to fit the screen.
        payWeb = (WebView) findViewById(RHelper.getIdResIDByName(this, "web_pay"));
        WebSettings settings = payWeb.getSettings();
        //需要开启js交互
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(false);
        payWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with the WeChat pay scheme leave the WebView, as a VIEW
                // intent. Returning false lets every other URL, including ordinary redirects, load
                // inside the view.
                if (url.startsWith("weixin://wap/pay")) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityForResult(in, payRequestCode);
                    return true;
                }
                return false;
            }
        });
        payWeb.setWebChromeClient(new WebChromeClient());
    }

    private void initEvent() {
        mBtnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the type currently selected in the item view. getRechargeType returns the
                // same value whenever the presenter asks.
                mRechargePresenter.personRecharge(mRechargeItems.getCurrentRechargeType());
            }
        });
        mTitleBar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View v) {
                // The toolbar image only reports a cancel. Closing the screen, if it happens, is
                // left to the presenter.
                mRechargePresenter.personCallBackRechargeCancel();
            }
        });
    }


    @Override
    public String getRechargeType() {
        return mRechargeItems.getCurrentRechargeType();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel is reported once per press. super.onKeyDown then applies the default back
        // handling, so the key also closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mRechargePresenter.personCallBackRechargeCancel();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void showGoodInfo(String goodName, String goodPrice) {
        mTvGoodName.setText(goodName);
        // The unit text is appended to the price string, so a price of 6 shows as 6 followed by
        // the unit resource text.
        mTvGoodPrice.setText(goodPrice + RHelper.getStringResNameByName(this,"gy_recharge_unit_of_value_tv_txt"));
    }

    @Override
    public void showProxyWeChatPay(WeChatPayEntity weChatPayEntity) {
        Intent intent = new Intent(this, GyWxPayPluginActivity.class);
        // The entity travels as an intent extra, so its type is Serializable or Parcelable.
        intent.putExtra("weChatPayEntity", weChatPayEntity);
        startActivity(intent);
    }

    @Override
    public void showH5WeChatPay(String payUrl) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The Referer header goes only with this first request for payUrl. Later navigations
        // inside the view do not carry it.
        extraHeaders.put("Referer", "http://pay.example");//设置referer
        payWeb.loadUrl(payUrl, extraHeaders);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPayLayout() {
        // showPayLayout and hidePayLayout are exact opposites. The background colour, title bar
        // and pay layout all switch together.
        payPage.setBackgroundColor(getResources().getColor(R.color.gyyx_activity_recharge_background));
        mTitleBar.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePayLayout() {
        payPage.setBackgroundColor(getResources().getColor(R.color.gyyx_transparent));
        mTitleBar.setVisibility(View.GONE);
        payLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == payRequestCode) {
            // Result code and data are ignored. Any return from the pay intent is reported to the
            // presenter through programCallBackForWeChatH5.
            mRechargePresenter.programCallBackForWeChatH5();
        }
    }
}

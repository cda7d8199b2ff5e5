/*
 * Shows the terms text with two tappable links and blocks the back key until the user agrees or
 * declines. initView builds the text from HTML and overlays each link with a ClickableSpan that
 * opens GyAgreeContentActivity inside the app. initEvent appends any acceptTermsContent extra and
 * wires the buttons. Agreeing stores close under ACCEPT_TERMS, completes the init listener and
 * closes the screen. Declining stores open, cancels the init listener, finishes the task's
 * activities and ends the process.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

/**
 * 用户服务协议界面
 */
public class GyPrivacyPolicyActivity extends GyBaseActivity {
    private Button btnAgree;
    private Button btnDisagree;
    private TextView tvContent;
    /**
     * Used only to send the agree and disagree statistics points.
     */
    private  BasePresenter basePresenter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basePresenter =new BasePresenter(this);
        if(GameParamManager.isScreenOrientation()){
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_privacy_policy"));
        }else{
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_protrait_privacy_policy"));
        }
        initView();
        initEvent();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        btnAgree = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_privacy_agree"));
        btnDisagree = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_privacy_disagree"));
        tvContent = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_content"));
        // getClickableHtml parses this HTML so the anchors become spans. The link targets are
        // checked only for the word service and are never loaded.
        tvContent.setText(getClickableHtml("请您在使用本游戏前充分阅读<br/><a href= \"http://account.mobile.example/accept/terms/route/v3?terms=privacy\">《服务条款》</a>"
                + "<a href= \"http://account.mobile.example/accept/terms/route/v3?terms=service\">《隐私协议》</a>"
                + "各条款，了解我们对您个人信息的处理规则及申请权限的目的。点击“同意”按钮代表您已同意前述协议及本指引"));
        // The ClickableSpans receive taps only with LinkMovementMethod set. Without it the links
        // would show but do nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 给控件添加点击事件
     */
    private void initEvent() {
        String data = getIntent().getStringExtra("acceptTermsContent");
        // A missing or empty extra adds nothing. Otherwise the extra goes below a line holding a
        // single space.
        if(!TextUtils.isEmpty(data)){
            tvContent.append("\n"+ " "+ "\n"+data);
        }
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePresenter.sendPoint(StatisticsModel.PointType.AGREE_USER_PRIVACY);
                InitDataModel toSave = new InitDataModel(GyPrivacyPolicyActivity.this);
                // close here and open on decline are the two ACCEPT_TERMS values this screen
                // writes.
                toSave.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS,"close");
                //触发回调函数
                ListenerManager.getInitListener().onComplete(null);
                finish();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePresenter.sendPoint(StatisticsModel.PointType.DISAGREE_USER_PRIVACY);
                InitDataModel toSave = new InitDataModel(GyPrivacyPolicyActivity.this);
                toSave.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS,"open");
                //触发回调函数
                ListenerManager.getInitListener().onCancel();
                // finishAffinity closes this activity and the ones below it in the task.
                // System.exit then stops the process, so nothing after these lines runs.
                finishAffinity();
                System.exit(0);
            }
        });

    }


    /**
     * 设置显示样式
     */
    private CharSequence getClickableHtml(String text) {
        Spanned spannedHtml = Html.fromHtml(text);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Collects every URLSpan that Html.fromHtml produced, and each one is overlaid by
        // setLinkClickable.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Lays a ClickableSpan over exactly the same start, end and flags as urlSpan, so the same text
     * range reacts to taps.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                String terms = urlSpan.getURL();
                Intent intent = new Intent(GyPrivacyPolicyActivity.this, GyAgreeContentActivity.class);
                // A link whose URL contains service gets the extra service_terms_type with value
                // user_privacy_protocol. Any other link, or one with an empty URL, opens
                // GyAgreeContentActivity with no extra.
                if (!(TextUtils.isEmpty(terms)) && terms.contains("service")) {
                    intent.putExtra("service_terms_type", "user_privacy_protocol");
                }
                startActivity(intent);
            }


            public void updateDrawState(TextPaint ds) {
                // The colour resource is read as its string form and parsed. Underlining is turned
                // off, so the links appear as plain coloured text.
                ds.setColor(Color.parseColor(getResources().getString(R.color.gyyx_dialog_btn_background)));
                ds.setUnderlineText(false);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and ignored, so the two buttons are the only way off this
        // screen.
        if(event.getKeyCode() ==KeyEvent.KEYCODE_BACK){
            return  true;
        }
        return super.onKeyDown(keyCode,event);
    }
}

/*
 * Builds the agreement line and forwards checkbox changes. The constructor inflates the layout,
 * then assembles one spannable text from four string resources in order: prefix, service link,
 * joining word, privacy link. appendLink makes each link open GyAgreeContentActivity, passing
 * INTENT_SERVICE_TERMS_TYPE only for privacy. Checkbox changes, including those made by
 * setClickOff, reach the single listener registered through setOnCheckedChangeListener.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.activity.GyAgreeContentActivity;

/**
 * 用户协议勾选栏：勾选框（默认勾选）+ “《服务条款》”“《隐私协议》”两个链接
 */
public class GyCommonUserProtocolLayout extends LinearLayout {
    private CheckBox mCbAgree;
    /**
     * Only one listener is kept: a new registration replaces the old one, and changes made before
     * any registration are dropped.
     */
    private OnCheckedChangeListener mListener;

    public GyCommonUserProtocolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_user_protocol"), this);
        mCbAgree = (CheckBox) findViewById(RHelper.getIdResIDByName(context, "gy_cb_user_protocol"));
        TextView tvProtocol = (TextView) findViewById(RHelper.getIdResIDByName(context, "gy_tv_user_protocol"));

        // The order of appends matters, because appendLink takes each span's start from the
        // builder's current length.
        SpannableStringBuilder builder = new SpannableStringBuilder(RHelper.getStringResNameByName(context, "gy_user_protocol_prefix_txt"));
        // 服务条款：不带 extra；隐私协议：extra = user_privacy_protocol（见 GyAgreeContentActivity）
        appendLink(builder, RHelper.getStringResNameByName(context, "gy_user_protocol_service_txt"), null);
        builder.append(RHelper.getStringResNameByName(context, "gy_user_protocol_and_txt"));
        appendLink(builder, RHelper.getStringResNameByName(context, "gy_user_protocol_privacy_txt"),
                GyConstants.INTENT_USER_PRIVACY_PROTOCOL);
        tvProtocol.setText(builder);
        // 没有 LinkMovementMethod，ClickableSpan 收不到点击
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        // mListener is read when the change happens, so a listener set after construction is still
        // called.
        mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onAgreeContentChecked(isChecked);
                }
            }
        });
    }

    /**
     * The span runs from the length before the append to the length after it; with a 6-char
     * builder and a 4-char link it covers 6 to 10. Exclusive ends keep text appended later, such
     * as the joining word, out of the link.
     */
    private void appendLink(SpannableStringBuilder builder, String text, final String termsType) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), GyAgreeContentActivity.class);
                // A null termsType sends no extra, which is how the service link is told apart
                // from privacy.
                if (termsType != null) {
                    intent.putExtra(GyConstants.INTENT_SERVICE_TERMS_TYPE, termsType);
                }
                getContext().startActivity(intent);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * 取消勾选（未同意状态）
     */
    public void setClickOff() {
        // This goes through the checkbox's change listener, so a registered listener hears false
        // when the box was checked.
        mCbAgree.setChecked(false);
    }

    /**
     * 勾选状态变化回调
     */
    public interface OnCheckedChangeListener {
        void onAgreeContentChecked(boolean isChecked);
    }
}

/*
 * Payment-method picker: inflates two radio buttons and reports the checked one as a string.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 充值方式选择：支付宝、微信两行单选，初始都不选
 */
public class GyRechargeItemView extends LinearLayout {
    private RadioButton mRbAlipay;
    private RadioButton mRbWeixinpay;

    public GyRechargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_recharge_items"), this);
        mRbAlipay = (RadioButton) findViewById(RHelper.getIdResIDByName(context, "rb_alipay"));
        mRbWeixinpay = (RadioButton) findViewById(RHelper.getIdResIDByName(context, "rb_weixinpay"));
    }

    /**
     * 当前选中的支付方式："alipay"、"weixinpay"，未选为 ""
     */
    public String getCurrentRechargeType() {
        // Alipay is tested first, so it wins if both were checked; when neither is checked the
        // result is an empty string, meaning no choice.
        if (mRbAlipay.isChecked()) {
            return "alipay";
        }
        if (mRbWeixinpay.isChecked()) {
            return "weixinpay";
        }
        return "";
    }
}

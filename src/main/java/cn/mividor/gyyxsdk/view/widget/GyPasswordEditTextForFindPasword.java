/*
 * Password field with a forget-password label on its right. The constructor inflates the layout
 * and finds both views; the methods set the hint, read the text and attach the label's click
 * handler.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 密码输入框，右侧带“忘记密码”
 */
public class GyPasswordEditTextForFindPasword extends RelativeLayout {
    private EditText mEtPassword;
    private TextView mTvForgetPassword;

    public GyPasswordEditTextForFindPasword(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_password_edittext"), this);
        mEtPassword = (EditText) findViewById(RHelper.getIdResIDByName(context, "gy_password_et_edittext"));
        mTvForgetPassword = (TextView) findViewById(RHelper.getIdResIDByName(context, "gy_tv_forget_password"));
    }

    public void setEditHint(String hint) {
        mEtPassword.setHint(hint);
    }

    //获取文本内容（空时为 ""）
    public String getEditTextTxt() {
        return mEtPassword.getText() + "";
    }

    /**
     * The label has no handler until this is called, and each call replaces the previous one.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        mTvForgetPassword.setOnClickListener(listener);
    }
}

/*
 * Provides an account input that inflates one of two layouts by orientation into itself and holds
 * a plain EditText and a GyEditSpinner. setShowPhoneEditText hides the plain field and shows the
 * spinner with a list of accounts. Focus in either field tints the left icon with the on or off
 * colour. The handler and token-valid state are passed on to the spinner, and getEditTextTxt or
 * getSpinnerText reads whichever field is in use.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

import java.util.List;

public class GyAccountEditText extends RelativeLayout {
    /**
     * inflate with this view as root returns that root, so layout is this view, and lookups
     * through layout or through findViewById reach the same children.
     */
    private RelativeLayout layout = null;
    Handler mHandler;

    ImageView mImgEditLeft;
    ImageView mImgEditRight;
    RelativeLayout mRlEditLeft;
    EditText mEtEditText;
    GyEditSpinner mSpAccount;
    boolean mIsTokenValid = false;
    public GyAccountEditText(Context context) {
        // Each shorter constructor chains to the three-argument one, so init runs exactly once.
        this(context, null);
    }

    public GyAccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GyAccountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        if (layout == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(GameParamManager.isScreenOrientation()){
                layout = (RelativeLayout) layoutInflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_account_edittext"), this);
            } else{
                layout = (RelativeLayout) layoutInflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_protrait_widget_account_edittext"), this);
            }
        }
        mImgEditLeft = (ImageView) layout.findViewById(RHelper.getIdResIDByName(context, "gy_edittext_img_left"));
        mImgEditRight = (ImageView) layout.findViewById(RHelper.getIdResIDByName(context, "gy_img_edittext_right"));
        mRlEditLeft = (RelativeLayout) layout.findViewById(RHelper.getIdResIDByName(context, "gy_rl_edittext_right"));
        mEtEditText = (EditText) layout.findViewById(RHelper.getIdResIDByName(context, "gy_account_et_edittext"));
        // The spinner is looked up on this view itself, which is the same tree as layout.
        mSpAccount = (GyEditSpinner) findViewById(RHelper.getIdResIDByName(context, "edit_sp_account"));

        mEtEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                GyAccountEditText.this.setAccountIconFocusState(context, hasFocus);
            }
        });

        // The spinner's inner field drives the same icon tint, so the icon reflects focus in
        // whichever input is showing.
        mSpAccount.getmEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                GyAccountEditText.this.setAccountIconFocusState(context, hasFocus);
            }
        });
    }

    private void setAccountIconFocusState(Context context, boolean hasFocus) {
        if (hasFocus) {
            int color = getResources().getColor(RHelper.getColorResIDByName(context, "gyyx_button_on"));
            mImgEditLeft.setColorFilter(color);
        } else {
            int color = getResources().getColor(RHelper.getColorResIDByName(context, "gyyx_button_off"));
            mImgEditLeft.setColorFilter(color);
        }
    }

    public void setEditHint(String hint){
        mEtEditText.setHint(hint);
    }

    public void setEditLeftImg(){
        // This drawable comes from R directly, while every other resource here is resolved by name
        // through RHelper.
        mImgEditLeft.setImageResource(R.drawable.flypig_edittext_phone_flag_off);
    }

    //获取文本内容
    public String getEditTextTxt(){
        // Joining with "" turns the Editable into a String.
        return mEtEditText.getText() + "";
    }

    //获取文本内容
    public String getSpinnerText(){
        return mSpAccount.getText();
    }

    public void setEditImeOptions(int option){
        mEtEditText.setImeOptions(option);
    }

    //隐藏左边的手机图标
    public void setImgEditLeftVisibility(){
        mImgEditLeft.setVisibility(View.GONE);
    }

    public void setShowPhoneEditText(List<String> mDatas, String hint) {

        // Switching modes hides the plain field, so getEditTextTxt no longer reflects what the
        // user sees.
        mSpAccount.setVisibility(View.VISIBLE);
        mEtEditText.setVisibility(View.GONE);
        mSpAccount.setHint(hint);
        // With ["a","b"], "a" becomes the text and both entries become dropdown items with the
        // icon visible. With a null or empty list, only the hint is set and the icon is hidden.
        if (mDatas != null && !mDatas.isEmpty()){
            mSpAccount.setText(mDatas.get(0));
            mSpAccount.setItemData(mDatas);
            mSpAccount.setDropDownIconShowState(VISIBLE);
        } else {
            mSpAccount.setDropDownIconShowState(INVISIBLE);
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
        mSpAccount.setHandler(handler);
    }

    public void setTokenValidState(boolean isValid) {
        mIsTokenValid = isValid;
        mSpAccount.setTokenValidState(mIsTokenValid);
    }

    public void dismiss(){
        // Guarded so it can be called safely even if the spinner lookup found nothing.
        if (mSpAccount != null){
            mSpAccount.dismiss();
        }
    }
}

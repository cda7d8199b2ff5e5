/*
 * Provides an SMS code input with a send button and a countdown. It inflates one of two layouts by
 * orientation, allows only digits, and tints the left icon on focus. Button taps go to the
 * listener given to setOnSendClick. startTimer makes the button unclickable, then a Timer posts
 * one tick per second to the UI thread, showing 60 down to 1 before "重新获取" returns and the button
 * becomes clickable again.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

import java.util.Timer;
import java.util.TimerTask;

public class GyCheckSmsCodeEditText extends RelativeLayout {
    private RelativeLayout layout = null;

    ImageView mImgEditLeft;
    ImageView mImgEditRight;
    RelativeLayout mRlEditLeft;
    EditText mEtEditText;
    Button mBtnSendSmsCode;
    /**
     * The context is kept because the focus listener and the timer ticks use it after init
     * returns.
     */
    Context mContext;
    public GyCheckSmsCodeEditText(Context context) {
        super(context);
        init(context);
    }

    public GyCheckSmsCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GyCheckSmsCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        if (layout == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(GameParamManager.isScreenOrientation()){
                layout = (RelativeLayout) layoutInflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_check_code_edittext"), this);
            } else{
                layout = (RelativeLayout) layoutInflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_protrait_widget_check_code_edittext"), this);
            }
        }
        mImgEditLeft = (ImageView) layout.findViewById(RHelper.getIdResIDByName(context, "gy_edittext_img_left"));
        mImgEditRight = (ImageView) layout.findViewById(RHelper.getIdResIDByName(context, "gy_img_edittext_right"));
        mRlEditLeft = (RelativeLayout) layout.findViewById(RHelper.getIdResIDByName(context, "gy_rl_edittext_right"));
        mEtEditText = (EditText) layout.findViewById(RHelper.getIdResIDByName(context, "gy_et_edittext"));
        mBtnSendSmsCode = (Button) layout.findViewById(RHelper.getIdResIDByName(context, "gy_btn_check_code"));
        // 验证码只允许输入数字
        mEtEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        mEtEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int color = getResources().getColor(RHelper.getColorResIDByName(mContext, "gyyx_button_on"));
                    mImgEditLeft.setColorFilter(color);
                } else {
                    int color = getResources().getColor(RHelper.getColorResIDByName(mContext, "gyyx_button_off"));
                    mImgEditLeft.setColorFilter(color);
                }
            }
        });
        mBtnSendSmsCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnSendClick must have been called before the first tap, since listener is
                // used as it is.
                listener.onClick(v);
            }
        });
    }

    public void setEditHint(String hint){
        mEtEditText.setHint(hint);
    }
    /**
     * 设置发送短信验证按钮的内容
     */
    public void setSendSmsBtnTxt(String str){
        mBtnSendSmsCode.setText(str);
    }

    //获取文本内容
    public String getEditTextTxt(){
        return mEtEditText.getText() + "";
    }

    View.OnClickListener listener;
    public void setOnSendClick(View.OnClickListener listener){
        this.listener = listener;
    }

    Timer timer;
    /**
     * This holds the seconds left; it resets to 60 when the countdown ends, so the next startTimer
     * starts from the full value.
     */
    int timerValue = 60;
    /**
     * 开始计时
     */
    public void startTimer() {
        // Only clickability changes at once; the button text becomes the number on the first tick,
        // 100 ms later.
        mBtnSendSmsCode.setClickable(false);
        compareCheckCodeBtn();
    }

    private void compareCheckCodeBtn() {
        timer = new Timer();
        // The first run is after 100 ms, then every 1000 ms. Each call creates a new Timer and
        // replaces the field.
        timer.schedule(new MyTimer(), 100, 1000);
    }

    class MyTimer extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so view changes are posted to the UI
            // thread through UIThreadUtil.
            UIThreadUtil.runRunable(mContext, new Runnable() {
                @Override
                public void run() {
                    // Ticks 1 to 60 show 60 down to 1 and leave timerValue at 0. Tick 61, about
                    // 60.1 s after start, cancels the timer, restores the button and resets the
                    // value.
                    if (timerValue <= 0) {
                        timer.cancel();
                        mBtnSendSmsCode.setText("重新获取");
                        mBtnSendSmsCode.setClickable(true);
                        timerValue = 60;
                    } else {
                        mBtnSendSmsCode.setText(String.valueOf(timerValue));
                        timerValue--;
                    }
                }
            });
        }
    }
}

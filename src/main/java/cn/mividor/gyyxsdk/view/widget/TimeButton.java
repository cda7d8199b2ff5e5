/*
 * Send-code button that counts down once started. startTimer makes it unclickable and schedules
 * MyTimer on a daemon Timer. Each tick hops to the main thread through UIThreadUtil and either
 * shows the remaining seconds and decrements timerValue, or, at zero, cancels the timer, shows the
 * retry text and re-enables clicks.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.mividor.gyyxsdk.utils.UIThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送验证码按钮：startTimer 后倒计时 60 秒，期间不可点击（与 GyCheckSmsCodeEditText 相同）
 */
public class TimeButton extends Button {
    Timer timer;
    /**
     * Shared by all ticks and changed only on the main thread; it is reset to 60 when a countdown
     * ends.
     */
    int timerValue = 60;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        setClickable(false);
        // 守护线程：页面关闭后不拖住进程
        timer = new Timer(true);
        // 100 ms 后第一次，之后每秒一次：显示 60 … 1，第 61 次恢复按钮
        timer.schedule(new MyTimer(), 100, 1000);
    }

    class MyTimer extends TimerTask {
        @Override
        public void run() {
            // TimerTask 在后台线程，界面修改切回主线程
            UIThreadUtil.runRunable(getContext(), new Runnable() {
                @Override
                public void run() {
                    if (timerValue <= 0) {
                        timer.cancel();
                        setText("重新获取");
                        setClickable(true);
                        // 下次 startTimer 重新从 60 开始
                        timerValue = 60;
                    } else {
                        setText(String.valueOf(timerValue));
                        timerValue--;
                    }
                }
            });
        }
    }
}

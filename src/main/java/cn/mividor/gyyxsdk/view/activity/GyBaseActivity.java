/*
 * Parent of the SDK's activities. It makes each window fullscreen and immersive, and on Android 9
 * and later it lets content extend into the display cutout area. It also offers helpers to set the
 * title, show toasts, set results, move between login screens and hide the keyboard, and it
 * dismisses any UIThreadUtil dialog on destroy. Subclasses call setContentView after
 * super.onCreate, and the title and keyboard helpers only work after that.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;

/**
 * 描述：父类.
 */
public class GyBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set. That holds because subclasses
        // call setContentView only after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUIMenuTwo();
        /**
         * 9.0适配刘海屏
         * */
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The cutout field exists only from API 28, hence the version check. Short-edges mode lets
        // the layout draw under a notch on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 描述：设置加载的布局的标题名称
     *
     * @param titleResName 标题文本
     */
    protected void setTitleBar(String titleResName) {
        // The current layout must contain tv_title_txt. Otherwise findViewById returns null and
        // setText throws.
        TextView titleTv = findViewById(RHelper.getIdResIDByName(this, "tv_title_txt"));
        titleTv.setText(titleResName);
    }

    /**
     * 描述：Toast
     *
     * @param info 提示的内容
     */
    public void showToastMsg(String info) {
        // The toast is shown through UIThreadUtil.
        UIThreadUtil.showToast(this, info);
    }

    /**
     * 描述：结束当前的页面
     */
    public void viewFinish() {
        finish();
    }

    public void setFinishResultCodeAndIntent(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    /**
     * The two flags travel as extras under the keys binding_phone_type_flag and
     * real_name_turn_flag. This screen then finishes, so back does not return to it.
     */
    public void showBindingPhoneView(String bindingPhoneTypeFlag, String realNameTurnFlag) {
        LogUtil.e("跳转到绑定手机号页面");
        Intent intent = new Intent(this, GyPhoneBindingInputPhoneActivity.class);
        intent.putExtra("binding_phone_type_flag", bindingPhoneTypeFlag);
        intent.putExtra("real_name_turn_flag", realNameTurnFlag);
        startActivity(intent);
        finish();
    }

    /**
     * 描述：跳转回登录方式首页
     */
    public void backLoginModeView() {
        LogUtil.e("跳转回到登录方式首页");
        // Starting the next screen and then finishing keeps this one out of the back stack. The
        // method below does the same for account login.
        startActivity(new Intent(this, GyLoginMainActivity.class));
        finish();
    }

    /**
     * 跳转回到账号登录页面
     **/
    public void backAccountLoginView() {
        LogUtil.e("跳转回到登录方式首页");
        startActivity(new Intent(this, GyAccountLoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog UIThreadUtil still holds for this activity, after the base class
        // has torn down.
        UIThreadUtil.hideDialog(this);
    }
    /**
     * 隐藏系统栏与底部虚拟键
     * */
    public void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Sticky immersive mode lets a swipe reveal the system bars for a moment and then
            // hides them again. This variant writes the flags straight to the decor view.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    public void hideBottomUIMenuTwo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int ui_options =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Unlike hideBottomUIMenu, this variant puts the flags into the window attributes.
            // They take effect only at the setAttributes call at the end.
            params.systemUiVisibility = ui_options;
            // From Lollipop onward, both bars are also made transparent and translucent so the
            // layout can draw behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);// 状态栏透明
                window.setNavigationBarColor(Color.TRANSPARENT);// 导航栏透明
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.setAttributes(params); // 给Window设置FLAG
        }
    }

    /**
     * 点击布局Id获取并隐藏键盘
     */
    protected void setHideSoftKeyboard(View rlBg) {
        // Any tap on the given view, usually a blank background, closes the soft keyboard.
        rlBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token belongs to the whole window, so the keyboard hides whichever
            // field holds focus. If the service is missing, nothing happens.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}

/*
 * Floating ball drawn inside the game activity's own content view rather than in a system window.
 * The constructor inflates the bar, puts the ball on the outer side of the menu, wires the menu
 * entries and adds the bar, hidden, with the gravity of the chosen corner; show and hide toggle it
 * later. A tap on the ball either collapses an open menu or asks GyFloatWindowPresenter for the
 * side-specific login status. The presenter answers through the IFloatWindowView methods, each of
 * which ends in showMenu or collapseMenu. mIsLeft only picks the presenter method and the ball
 * position; both sides otherwise behave the same.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.presenter.floating.GyFloatWindowPresenter;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IFloatWindowView;

/**
 * 浮动球：加在游戏 Activity 自己的内容布局（android.R.id.content）上，停在 GyConstants.FLOAT_LOCATION_* 指定的角落。
 * 点击浮动球在球的一侧展开菜单（左侧角落用 Left*，右侧角落用 Right*），菜单内容由 GyFloatWindowPresenter 按登录类型决定。
 */
public class GyFloatingBar implements IFloatWindowView {

    /**
     * Host activity; every view, resource lookup and started screen uses it as context.
     */
    private final Activity mActivity;
    // 浮动球停在左侧（LEFTTOP / LEFTBOTTOM）还是右侧
    private final boolean mIsLeft;
    /**
     * Created with this view so that its callbacks reach the show and hide methods below.
     */
    private final GyFloatWindowPresenter mPresenter;
    private LinearLayout mBarLayout;
    private View mMenuLayout;
    private TextView tvUpgrade;
    private TextView tvAccountCenter;

    /**
     * 创建浮动球（初始隐藏，登录后由 InitDataModel.showFloatingBar 决定显示）
     *
     * @param activity 游戏 Activity
     * @param location 位置 GyConstants.FLOAT_LOCATION_*
     */
    public static GyFloatingBar create(Activity activity, int location) {
        return new GyFloatingBar(activity, location);
    }

    private GyFloatingBar(Activity activity, int location) {
        mActivity = activity;
        // Any location other than the two right-hand constants counts as left, including unknown
        // values, which matches gravityOf's top-left default.
        mIsLeft = location != GyConstants.FLOAT_LOCATION_RIGHTTOP && location != GyConstants.FLOAT_LOCATION_RIGHTBOTTOM;
        mPresenter = new GyFloatWindowPresenter(this, activity);
        initView(location);
    }

    private void initView(int location) {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // attachToRoot is false, so the bar lives in this activity's content frame but gets its
        // layout params and gravity only when it is added at the end.
        mBarLayout = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(RHelper.getLayoutResIDByName(mActivity, "flypig_float_bar"), content, false);
        View ball = mBarLayout.findViewById(RHelper.getIdResIDByName(mActivity, "iv_float_ball"));
        mMenuLayout = mBarLayout.findViewById(RHelper.getIdResIDByName(mActivity, "ll_float_menu"));
        tvUpgrade = mBarLayout.findViewById(RHelper.getIdResIDByName(mActivity, "tv_float_upgrade"));
        tvAccountCenter = mBarLayout.findViewById(RHelper.getIdResIDByName(mActivity, "tv_float_account_center"));
        View tvRemoveAccount = mBarLayout.findViewById(RHelper.getIdResIDByName(mActivity, "tv_float_remove_account"));
        if (!mIsLeft) {
            // 靠右：菜单展开在球的左边
            mBarLayout.removeView(ball);
            mBarLayout.addView(ball);
        }

        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu's visibility is the only open/closed state; no separate flag is kept.
                if (mMenuLayout.getVisibility() == View.VISIBLE) {
                    hideFloatToolBar();
                } else if (mIsLeft) {
                    mPresenter.programLeftSelectLoginStatus();
                } else {
                    mPresenter.programRightSelectLoginStatus();
                }
            }
        });
        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is collapsed before the next screen starts, so it is closed when the
                // game returns.
                hideFloatToolBar();
                mActivity.startActivity(new Intent(mActivity, GyFloatVisitorsPositivePhoneActivity.class));
            }
        });
        tvAccountCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatToolBar();
                mActivity.startActivity(new Intent(mActivity, GyFloatAccountCenterActivity.class));
            }
        });
        tvRemoveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is not collapsed here; the presenter can respond with closeFloatWindow,
                // which hides the whole bar.
                mPresenter.programRemoveAccount();
            }
        });

        // Gravity pins the bar to its corner; for example, FLOAT_LOCATION_RIGHTBOTTOM gives RIGHT
        // | BOTTOM.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(location));
        // Added while invisible; show() makes it appear later.
        mBarLayout.setVisibility(View.GONE);
        content.addView(mBarLayout, params);
    }

    /**
     * Unknown locations fall through to LEFT | TOP.
     */
    private static int gravityOf(int location) {
        switch (location) {
            case GyConstants.FLOAT_LOCATION_RIGHTTOP:
                return Gravity.RIGHT | Gravity.TOP;
            case GyConstants.FLOAT_LOCATION_LEFTBOTTOM:
                return Gravity.LEFT | Gravity.BOTTOM;
            case GyConstants.FLOAT_LOCATION_RIGHTBOTTOM:
                return Gravity.RIGHT | Gravity.BOTTOM;
            default:
                return Gravity.LEFT | Gravity.TOP;
        }
    }

    public void show() {
        mBarLayout.setVisibility(View.VISIBLE);
        // 游戏之后加入的界面不应盖住浮动球
        mBarLayout.bringToFront();
    }

    /**
     * The menu is hidden too, so a later show() starts with only the ball.
     */
    public void hide() {
        mMenuLayout.setVisibility(View.GONE);
        mBarLayout.setVisibility(View.GONE);
    }

    /**
     * Routed through the presenter so that it can answer with the matching hide*FloatWindow
     * callback.
     */
    private void hideFloatToolBar() {
        if (mIsLeft) {
            mPresenter.hideLeftFloatToolBar();
        } else {
            mPresenter.hideRightFloatToolBar();
        }
    }

    /**
     * 展开菜单
     *
     * @param isVisitor       游客：只提供账号升级
     * @param centerTextResName 非游客时账号中心入口的文字
     */
    private void showMenu(boolean isVisitor, String centerTextResName) {
        // Visitors see only the upgrade entry; everyone else sees only the account center entry,
        // labelled by the caller, so phone-bound users get the phone center text.
        tvUpgrade.setVisibility(isVisitor ? View.VISIBLE : View.GONE);
        tvAccountCenter.setVisibility(isVisitor ? View.GONE : View.VISIBLE);
        if (!isVisitor) {
            // centerTextResName is a resource name read only in this branch, so null is fine for
            // visitors.
            tvAccountCenter.setText(RHelper.getStringResNameByName(mActivity, centerTextResName));
        }
        mMenuLayout.setVisibility(View.VISIBLE);
    }

    private void collapseMenu() {
        mMenuLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLeftVisitorsFloat() {
        showMenu(true, null);
    }

    @Override
    public void showLeftAccountFloat() {
        showMenu(false, "gy_float_menu_account_center_txt");
    }

    @Override
    public void showLeftBindPhoneFloat() {
        showMenu(false, "gy_float_menu_phone_center_txt");
    }

    @Override
    public void showRightVisitorsFloat() {
        showMenu(true, null);
    }

    @Override
    public void showRightAccountFloat() {
        showMenu(false, "gy_float_menu_account_center_txt");
    }

    @Override
    public void showRightBindPhoneFloat() {
        showMenu(false, "gy_float_menu_phone_center_txt");
    }

    @Override
    public void closeFloatWindow() {
        // Hides the bar rather than removing it, so it stays in the content view and show() can
        // bring it back.
        LogUtil.i("移除账号，关闭浮动球");
        hide();
    }

    @Override
    public void hideLeftVisitorsFloatWindow() {
        collapseMenu();
    }

    @Override
    public void hideLeftAccountFloatWindow() {
        collapseMenu();
    }

    @Override
    public void hideRightVisitorsFloatWindow() {
        collapseMenu();
    }

    @Override
    public void hideRightAccountFloatWindow() {
        collapseMenu();
    }
}

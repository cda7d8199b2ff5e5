/*
 * Two sides of the floating menu. Each side has show calls for the visitor, account and bind-phone
 * menus, while hide calls exist only for the visitor and account menus. closeFloatWindow removes
 * the whole window.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 悬浮窗口（浮动球展开的菜单），由 GyFloatWindowPresenter 按登录类型选择左右两侧的菜单。
 */
public interface IFloatWindowView {

    /**
     * 左侧：游客菜单（账号升级）
     */
    void showLeftVisitorsFloat();

    /**
     * 左侧：账号及第三方登录菜单（账号中心）
     */
    void showLeftAccountFloat();

    /**
     * 左侧：其他类型（手机等）菜单
     */
    void showLeftBindPhoneFloat();

    void showRightVisitorsFloat();

    void showRightAccountFloat();

    void showRightBindPhoneFloat();

    /**
     * 移除账号后关闭浮动球
     */
    void closeFloatWindow();

    void hideLeftVisitorsFloatWindow();

    void hideLeftAccountFloatWindow();

    void hideRightVisitorsFloatWindow();

    void hideRightAccountFloatWindow();
}

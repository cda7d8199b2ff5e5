/*
 * Declares the operations a platform adapter must provide: init, normal and fast login, logout,
 * user centre and recharge. Each operation reports back through a GyyxListener.
 */
package cn.mividor.extension.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 平台适配器的统一入口。
 */
public interface IGyyxSdkAdapter {
    void initGYApp(GyyxConfigParameters config, Activity activity, GyyxListener listener);

    void loginGYApp(GyyxConfigParameters config, GyyxListener listener, Context context);

    void loginFastGYApp(GyyxConfigParameters config, GyyxListener listener, Context context);

    void logoutGYApp(GyyxConfigParameters config, GyyxListener listener, Context context);

    void showUserCenterGYApp(Context context, GyyxListener listener);

    /**
     * A recharge carries the game's order id, unit price, count, product id, description and a raw
     * extra-parameter Map.
     */
    void rechargeGYApp(GyyxConfigParameters config, String playOrderId, double price, int productCount,
                       String productID, String productDescribe, Map productParam, Activity activity, GyyxListener listener);
}

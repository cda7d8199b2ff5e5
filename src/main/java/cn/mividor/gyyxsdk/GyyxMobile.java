/*
 * Singleton entry point the game calls to initialise, log in, log out, pay, exit and report
 * lifecycle and role events. init registers a wrapped init listener in ListenerManager and sets up
 * the screen, game parameters, floating bar and anti-addiction controller, and then
 * checkAcceptTerms either completes init or opens the privacy screen. A completed init sets
 * isInit, which login requires. A successful login sets isLogin and loginType, shows the floating
 * bar and starts the controller. pause and resume use those flags. The mContext that init saves is
 * what resume and postUserEnterGameLog use.
 */
package cn.mividor.gyyxsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.service.AntiAddictController;
import cn.mividor.gyyxsdk.utils.DeviceInfo;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.ScreenUtil;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.activity.GyInitFailNotificationActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.activity.GyPrivacyPolicyActivity;
import cn.mividor.gyyxsdk.view.activity.GyRealNameCheckRechargeActivity;
import cn.mividor.gyyxsdk.view.floating.GyFloatingBar;

import java.util.ArrayList;

/**
 * 游戏初始化和登录接口
 */
public class GyyxMobile {

    /**
     * Created on first getInstance; destroy clears it, so the next getInstance returns a new
     * object with isInit false.
     */
    private static GyyxMobile gyyxMobile;
    private boolean isLogin = false;
    private boolean isInit = false;
    private GyFloatingBar floatingBar;//浮动球
    /**
     * Empty before login and after logout, "other" after a failed or cancelled login, and the
     * bundle's "loginType" after a success.
     */
    private String loginType = "";//登录类型
    private AntiAddictController antiAddictController;//实名防沉迷
    private Context mContext;

    private GyyxMobile() {
    }

    public static GyyxMobile getInstance() {
        if (gyyxMobile == null) {
            gyyxMobile = new GyyxMobile();
        }
        return gyyxMobile;
    }

    /**
     * 游戏初始化
     *
     * @param gameId           项目id
     * @param gameKey          项目key
     * @param appChannel       渠道号
     * @param appVersion       游戏内部版本号
     * @param screenOrientation 屏幕横竖屏
     * @param activity         游戏应用的主入口Activity
     * @param listener         初始化监听回调
     */
    public void init(String gameId, String gameKey, String appChannel, String appVersion, String screenOrientation,
                     final Activity activity, GyyxListener listener) {
        // Each callback updates isInit before forwarding to the game's listener. On error it also
        // opens the init-failure screen, and on success it then sets the Android id, sends the
        // SDK_INIT point and starts app log upload.
        ListenerManager.setInitListener(new GyyxListener() {

            public void onException(Exception e) {
                isInit = false;
                listener.onException(e);
            }

            public void onError(GyyxError e) {
                isInit = false;
                listener.onError(e);
                Intent intent = new Intent(activity, GyInitFailNotificationActivity.class);
                activity.startActivity(intent);
            }

            public void onComplete(Bundle values) {
                isInit = true;
                listener.onComplete(values);
                // mContext is assigned below, before checkAcceptTerms, which is the shown path
                // that calls this callback.
                DeviceInfo.initAndroidId(mContext);
                new BasePresenter(activity).sendPoint(StatisticsModel.PointType.SDK_INIT);
                AppLogUpload.initAppLog(activity, activity);//初始化applog
            }

            public void onCancel() {
                isInit = false;
                listener.onCancel();
            }
        });
        mContext = activity;
        ScreenUtil.getScreenOrientation(activity);
        ScreenUtil.initWindowScreen(activity);
        GameParamManager.init(gameId, gameKey, appChannel, appVersion);
        ScreenUtil.initScreenOrientation(screenOrientation);

        // The bar is created at init but stays hidden until showFloatingBar runs after a login.
        floatingBar = GyFloatingBar.create(activity, 1);//浮动球添加到当前游戏Activity界面上
        antiAddictController = AntiAddictController.getInstance();
        // The controller gets the context now, because the login callback starts it later.
        antiAddictController.context = mContext;
        checkAcceptTerms(activity);
    }

    /**
     * 游戏登录
     *
     * @param listener           登录监听回调
     * @param needHideLoginView  是否隐藏登录界面
     * @param context            上下文（游戏应用的主入口Activity）
     */
    public void login(final GyyxListener listener, boolean needHideLoginView, final Context context) {
        // The hide flag is stored globally before delegating, so the login screen started by the
        // other overload can read it.
        GyConstants.getInstance().setNeedHideLoginView(needHideLoginView);
        login(listener, context);
    }

    /**
     * 游戏登录
     *
     * @param listener           登录监听回调
     * @param context            上下文（游戏应用的主入口Activity）
     */
    public void login(final GyyxListener listener, final Context context) {
        // Without a completed init, the method only shows a toast and returns, and the game's
        // listener is never called.
        if (!isInit) {
            Toast.makeText(context, "请先初始化 sdk", Toast.LENGTH_SHORT).show();
            return;
        }

        // Wraps the game's listener so that isLogin and loginType always match the last login
        // outcome before the game hears of it.
        ListenerManager.setLoginListener(new GyyxListener() {
            public void onException(Exception e) {
                loginType = "other";
                isLogin = false;
                listener.onException(e);
            }


            public void onError(GyyxError error) {
                loginType = "other";
                isLogin = false;
                listener.onError(error);
            }


            public void onComplete(Bundle values) {
                isLogin = true;
                // This reads the bundle without a null check, so a success must supply a bundle
                // with the "loginType" key.
                loginType = values.getString("loginType");
                showFloatingBar(loginType, context);

                antiAddictController.start();
                listener.onComplete(values);
            }


            public void onCancel() {
                loginType = "other";
                isLogin = false;
                listener.onCancel();
            }
        });
        // The switch-account flag is cleared before every plain login.
        ListenerManager.isSwitchAccount = false;
        Intent intent = new Intent(context, GyLoginMainActivity.class);
        context.startActivity(intent);
    }


    /**
     * 注册登出监听
     *
     * @param logoutListener 登出监听
     */

    public void setLogoutListener(final GyyxListener logoutListener) {
        // Only a completed logout stops the anti-addiction controller; the other callbacks are
        // forwarded unchanged.
        ListenerManager.setLogoutListener(new GyyxListener() {
            public void onException(Exception e) {
                logoutListener.onException(e);
            }


            public void onError(GyyxError error) {
                logoutListener.onError(error);
            }


            public void onComplete(Bundle values) {
                AntiAddictController.getInstance().stop();
                logoutListener.onComplete(values);
            }


            public void onCancel() {
                logoutListener.onCancel();
            }
        });
    }


    /**
     * 游戏登出，切换账号
     *
     * @param listener           登出监听
     * @param context            上下文（游戏应用的主入口Activity）
     */
    public void logout(final GyyxListener listener, Context context) {
        //清除账号信息
        AccountModel accountModel = new AccountModel(context);
        // Logout runs locally and in order: stored account data is cleared, the flags are reset,
        // the bar is hidden and the controller is stopped. Then the given listener gets
        // onComplete(null) directly, without going through the listener registered by
        // setLogoutListener.
        accountModel.cleanAll();

        isLogin = false;
        if (floatingBar != null) {
            floatingBar.hide();
        }
        loginType = "";
        AntiAddictController.getInstance().stop();
        listener.onComplete(null);
    }


    /**
     * 退出游戏
     *
     * @param context 上下文（游戏应用的主入口Activity）
     * @param listener   退出游戏监听
     */
    public void exit(Context context, final GyyxListener listener) {
        // Each exit-dialog callback is passed straight through to the game's listener.
        UIThreadUtil.showExitDialog(context, new GyyxListener() {
            public void onException(Exception e) {
                listener.onException(e);
            }


            public void onError(GyyxError error) {
                listener.onError(error);
            }


            public void onComplete(Bundle values) {
                listener.onComplete(values);
            }


            public void onCancel() {
                listener.onCancel();
            }
        });
    }


    /**
     * 充值
     *
     * @param rechargeInfo 充值订单信息
     * @param listener     充值状态监听
     * @param context      上下文（游戏应用的主入口Activity）
     */
    public void recharge(Bundle rechargeInfo, GyyxListener listener, Context context) {
        // The listener is registered before the activity starts so that the payment screens can
        // report back through ListenerManager. The order bundle travels under the "rechargeInfo"
        // extra.
        ListenerManager.setRechargeListener(listener);

        Intent intent = new Intent(context, GyRealNameCheckRechargeActivity.class);
        intent.putExtra("rechargeInfo", rechargeInfo);
        context.startActivity(intent);
    }

    /**
     * 退出游戏时调用该接口
     */
    public void destroy() {
        // Only the singleton reference is dropped, so init must run again on the new instance
        // before login works.
        gyyxMobile = null;
    }


    /**
     * 游戏生命周期，回到前台调用该接口
     */
    public void resume() {
        // The controller is resumed on every call, whether or not anyone is logged in.
        AntiAddictController.getInstance().resume();

        // The bar is shown again only for a logged-in user, as pause hides it only for one.
        if (!isLogin || floatingBar == null) {
            return;
        }
        showFloatingBar(loginType, mContext);
    }


    /**
     * 游戏生命周期，游戏到后台时调用该接口
     */
    public void pause() {
        // The bar is hidden only when a user is logged in, which matches the condition resume uses
        // to show it again.
        if (isLogin) {
            if (floatingBar != null) {
                floatingBar.hide();
            }
        }
    }


    /**
     * 上传进入游戏日志
     *
     * @param serviceId    区服id
     * @param gameRoleId   游戏角色id
     * @param gameRoleName 游戏角色名称
     * @param gameRoleLv   游戏角色等级
     */
    public void postUserEnterGameLog(String gameId, String serviceId, String gameRoleId, String gameRoleName, String gameRoleLv) {
        // Role details are saved first so that later uploads, such as the level-up log, can read
        // them. Note that the argument order here differs from this method's own parameters. The
        // upload uses mContext, so init must have run first.
        GameParamManager.setGameRoleInfo(gameRoleName, gameRoleId, gameRoleLv, gameId, serviceId);
        StatisticsModel statisticsModel = new StatisticsModel(mContext);
        AccountModel accountModel = new AccountModel(mContext);
        statisticsModel.uploadGameEnterLog(accountModel.loadAccountToken(), gameId, serviceId, gameRoleId, gameRoleName, gameRoleLv);
    }

    public void postUserLevelUpGameLog(int roleLv, final Activity activity, boolean isUploadImme) {
        //保存角色新等级，需要时立即上传升级日志
        GameParamManager.setGameRoleLv(String.valueOf(roleLv));
        if (isUploadImme) {
            new StatisticsModel(activity).uploadGameLevelUpLog(new AccountModel(activity).loadAccountToken());
        }
    }

    /**
     * 游戏内部动态申请权限
     *
     * @param permissionList 权限列表(例如 ["android.permission.WRITE_EXTERNAL_STORAGE"])
     * @param context      上下文（建议使用游戏应用的主入口Activity）
     */
    public void applyPermissionForGame(ArrayList<String> permissionList, final Context context){
        // The list goes to InvisibleActivity under the "permission" extra, and that activity makes
        // the request.
        Intent mIntent = new Intent(context, InvisibleActivity.class);
        mIntent.putStringArrayListExtra("permission",permissionList);
        context.startActivity(mIntent);
    }

    /**
     * 接收设备ID相关信息
     *
     * @param id ID
     * @param ip ip
     */
    public void getLingGeDeviceId(String id, String ip) {
        // Stores the given id and ip in GyConstants rather than returning anything.
        GyConstants.getInstance().setLingGeDeviceId(id);
        GyConstants.getInstance().setLingGeIp(ip);

    }

    /**
     * 设置登录类型和登录状态
     */
    public void setLoginParameter(String loginType, boolean isLogin){
        // Overwrites the login state that pause, resume and showFloatingBar rely on, without
        // running the login callbacks.
        this.loginType = loginType;
        this.isLogin = isLogin;
    }


    /**
     * 检查:是否需要弹出“条款内容”弹窗(打开：需要弹出“条款内容”弹窗、关闭：不需要弹出“条款内容”弹窗)
     * @param context     上下文（游戏应用的主入口Activity）
     */
    private void checkAcceptTerms(final Context context){
        // A cached "close" value completes init at once with a null bundle and skips the network
        // call. Any other value, or no value, asks the server.
        final InitDataModel initDataModel = new InitDataModel(context);
        String isCloseAcceptTerms = initDataModel.getSystemData(SharepreferenceEnum.ACCEPT_TERMS);
        //若缓存文件中不存在该字段，则需在接口中去进行判定，若存在该字段且该字段为“close”，则直接走SDK初始化流程
        if (!TextUtils.isEmpty(isCloseAcceptTerms) && "close".equals(isCloseAcceptTerms)){
            ListenerManager.getInitListener().onComplete(null);
            return;
        }
        // When the server answers "open", the privacy screen is started with the terms text and
        // this method does not call the init listener. Any other answer caches "close" and
        // completes init. A parse failure or a failed request reports an empty GyyxError, which
        // the init wrapper turns into the failure screen.
        initDataModel.acceptTerms(new GyyxModelListener() {
            @Override
            public void onSuccess(String res) {
                try {
                    String data = JsonUtil.getStringByJson(res, "data");
                    String isOpen = JsonUtil.getStringByJson(data, "isOpen");//是否开启条款弹窗
                    if ("open".equals(isOpen)) {//“隐私条款”打开
                        Intent privacyPolicyIntent = new Intent(context, GyPrivacyPolicyActivity.class);
                        privacyPolicyIntent.putExtra("acceptTermsContent", JsonUtil.getStringByJson(data, "acceptTermsContent"));
                        context.startActivity(privacyPolicyIntent);
                    }else {//“隐私条款”关闭(不弹出“条款内容”弹窗)
                        //把缓存的临时状态置为关闭
                        initDataModel.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS, "close");
                        ListenerManager.getInitListener().onComplete(null);
                    }
                }catch (Exception e){
                    LOGGER.info(e);
                    ListenerManager.getInitListener().onError(new GyyxError());
                }
            }

            @Override
            public void onFail(int code, String res) {
                ListenerManager.getInitListener().onError(new GyyxError());
            }
        });
    }

    private void initUserInformation(final Activity activity){
        new InitDataModel(activity).initUserInformation();
    }

    /**
     * Builds a new InitDataModel on each call and hands it the bar created in init together with
     * the current login type.
     */
    private void showFloatingBar(String loginType, Context context){
        new InitDataModel(context).showFloatingBar(loginType, floatingBar);
    }
}

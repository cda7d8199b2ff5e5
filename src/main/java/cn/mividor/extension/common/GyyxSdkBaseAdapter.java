/*
 * Shared base for platform SDK adapters: subclasses supply login and recharge, while this class
 * builds signed parameter maps, sends them through the LogUtil and Utils HTTP helpers, and turns
 * JSON replies into GyyxListener callbacks. Token upload and order lookup run synchronously on the
 * caller's thread. The start-log, fingerprint and crash paths start their own threads. Results for
 * token and fingerprint flows are posted to baseHandler, so progress hiding and listener calls run
 * on the thread that created the adapter. Context, config, user info, listeners and the server
 * token are static, so every adapter instance shares them, and mContext and mConfig must be set
 * before most methods run. Most lifecycle hooks are empty defaults for subclasses to override.
 */
package cn.mividor.extension.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.mividor.extension.thirdparty.push.GyyxPushAPI;
import cn.mividor.extension.thirdparty.reinforce.GyyxReinforceAPI;
import cn.mividor.extension.thirdparty.share.ShareBean;
import cn.mividor.extension.thirdparty.share.ShareDialog;
import cn.mividor.extension.thirdparty.share.ShareUtil;
import cn.mividor.extension.thirdparty.updategame.GameUpdate;
import cn.mividor.extension.util.Aes;
import cn.mividor.extension.util.Base64;
import cn.mividor.extension.util.ChangeParamUtil;
import cn.mividor.extension.util.ConfigUtils;
import cn.mividor.extension.util.DateTimeUtil;
import cn.mividor.extension.util.FileUtil;
import cn.mividor.extension.util.Log;
import cn.mividor.extension.util.LogUtil;
import cn.mividor.extension.util.MD5;
import cn.mividor.extension.util.MethodLogUtil;
import cn.mividor.extension.util.ProgressbarHelper;
import cn.mividor.extension.util.RestResult;
import cn.mividor.extension.util.SharePrefHelper;
import cn.mividor.extension.util.UIThreadUtil;
import cn.mividor.extension.util.UrlEnum;
import cn.mividor.extension.util.Utils;
import cn.mividor.extension.util.VersionUtil;
import cn.mividor.extension.util.crasheporter.CrashLogCallBack;
import cn.mividor.extension.util.crasheporter.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GyyxSdkBaseAdapter implements IGyyxSdkAdapter, CrashLogCallBack, ISetExtendListener {
    public static final String TAG = "GYYX_SDK";

    /**
     * Shared by all instances and read by nearly every method for dialogs, preferences and device
     * info; checkApkUpdate replaces it with the context it receives.
     */
    public static Activity mContext;
    /**
     * No method in this class assigns it, yet the fingerprint, crash report, push reinforce and
     * "before" logging methods dereference it, so it must be set before they are called.
     */
    public static GyyxConfigParameters mConfig;
    /**
     * Set by the three-argument uploadUserMessage so subclasses can tell a role creation from a
     * level-up.
     */
    protected boolean mIsCreateRole;
    /**
     * Static, so the latest listener registered by any adapter instance wins; setPayListener and
     * rechargeParamJudge replace it.
     */
    protected static GyyxListener mPayListener = null;
    protected static GyyxListener mLogoutListener = null;
    protected static GyyxListener mLoginListener = null;
    /**
     * Shared user state: uploadToken stores the platform token here and
     * initUploadLoginMessageBefore stores the user ID that rechargeParamJudge later requires.
     */
    public static UserInfo userInfo = new UserInfo();
    /**
     * Message codes handled by baseHandler; each sender puts the target GyyxListener in msg.obj.
     */
    protected static final int GET_TOKEN_SUCCESS = 0x1;// 获取到token成功
    protected static final int DISSHOW_PROGRESS = 0x2;// 隐藏进度条
    protected static final int UPLOAD_TOKEN_FAIL = 0x03;// 上传token失败
    protected static final int GET_FINGERPRINT = 0x04;// 生命指纹回调
    private String mGameCurrentVersion;// 当前游戏版本
    /**
     * Created only by checkApkUpdate; resumeGYApp forwards to it only after that has happened.
     */
    private GameUpdate gameUpdate = null;// 游戏更新类
    /**
     * Role data kept from uploadLoginMessage or uploadUserMessage and handed to ShareDialog when
     * sharing.
     */
    public Map<String, String> userLoginMap;

    /**
     * Server-issued token filled by uploadToken and sent by backSuccess under the "token" key;
     * being static, it holds the value from the most recent upload by any instance.
     */
    private static String gyyxcode;// unifyToken，老版本SDK为token
    /**
     * Copied from the token-upload reply when it has the mapped other_params key; it otherwise
     * keeps its earlier value.
     */
    public static String otherParams;
    /**
     * Optional extra fields; when set, uploadTokenRecord adds its other_params entry to the token
     * request.
     */
    private HashMap<String, String> uploadTokenExtendMap;//用于接收uploadToken方法中传递的扩展字段map

    public void setPayListener(GyyxListener listener) {
        GyyxSdkBaseAdapter.mPayListener = listener;
    }

    /**
     * @param listener 监听
     * @param str      错误信息
     * @Name backError
     * @Description token 错误时返回错误信息
     */
    protected void backError(GyyxListener listener, String str) {
        // The error goes through baseHandler instead of calling the listener directly, so this can
        // be called from a worker thread; the handler hides the progress bar and then passes this
        // bundle to listener.onError.
        Bundle bundle = new Bundle();
        bundle.putString("err_message", str);
        Message msg = baseHandler.obtainMessage(UPLOAD_TOKEN_FAIL);
        msg.obj = listener;
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 上传用户token
     *
     * @param listener 监听
     * @param str      token
     * @param userId   用户id
     * @return 是否上传成功
     */
    protected boolean uploadToken(GyyxConfigParameters config, GyyxListener listener, String str, String userId) {
        // Calls uploadTokenRecord and reads the server token from its reply. A null reply or a
        // missing key (JSONException) reports "login failed" through backError and returns false.
        // On success only the tokens are stored; the caller must still call backSuccess to notify
        // the listener.
        try {
            JSONObject json = uploadTokenRecord(config, str, userId);
            if (json == null) {
                backError(listener, "登陆失败，请重试");
                return false;
            }
            if (json.has(ChangeParamUtil.getValue("other_params"))) {
                otherParams = json.getString(ChangeParamUtil.getValue("other_params"));
            }
            // Old SDK versions reply with the key "token", newer ones with "unifyToken"; if the
            // expected key is absent, getString throws and the catch below treats it as a failed
            // login.
            if (VersionUtil.isOldSDK()) {
                gyyxcode = json.getString("token");
            } else {
                gyyxcode = json.getString("unifyToken");
            }

            LogUtil.e("GyyxSdkBaseAdapter uploadToken unifyToken received");

        } catch (JSONException e) {
            backError(listener, "登陆失败，请重试");
            Log.d(TAG, e.toString());
            return false;
        }
        // userInfo keeps the platform token passed in, while gyyxcode keeps the server's token;
        // the two are different values.
        userInfo.setToken(str);

        return true;
    }

    protected void setUploadTokenExtendMap(HashMap<String, String> uploadTokenExtendMap) {
        this.uploadTokenExtendMap = uploadTokenExtendMap;
    }

    /**
     * @param mListener 监听
     * @param userid    用户id
     * @Name backSuccess
     * @Description token请求成功
     */
    protected void backSuccess(GyyxListener mListener, String userid) {
        LogUtil.e("GyyxSdkBaseAdapter backSuccess");
        // Sends whatever gyyxcode holds, so it must follow an uploadToken that returned true;
        // otherwise the bundle carries the token from an earlier login or null.
        Message msg = baseHandler.obtainMessage(GET_TOKEN_SUCCESS);
        msg.obj = mListener;
        Bundle bundle = new Bundle();
        bundle.putString("token", gyyxcode);
        msg.setData(bundle);
        msg.sendToTarget();

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
     * every callback below runs on that thread no matter which thread sent the message.
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_TOKEN_SUCCESS:
                    hideProgressbar();
                    getTokenSuccessCallback(msg);
                    break;
                case DISSHOW_PROGRESS:
                    hideProgressbar();
                    break;
                case UPLOAD_TOKEN_FAIL:
                    hideProgressbar();
                    uploadTokenFailCallback(msg, mContext);
                    break;
                // Fingerprint results skip the progress bar; a bundle whose "result" is "ok" goes
                // to onComplete, any other value (including missing) goes to onError.
                case GET_FINGERPRINT:
                    GyyxListener listener = (GyyxListener) msg.obj;
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    if ("ok".equals(result)) {
                        listener.onComplete(bundle);
                    } else {
                        listener.onError(bundle);
                    }
                    break;
            }
        }
    };

    /**
     * 获得token后调用登陆回调，获取登陆成功回调函数
     *
     * @name getTokenSuccessCallback
     * @param msg
     */
    public void getTokenSuccessCallback(Message msg) {
        // A null listener is ignored quietly here; the bundle carries the "token" entry set by
        // backSuccess.
        GyyxListener mListener = (GyyxListener) msg.obj;
        LogUtil.i(TAG, "msgData : " + msg.getData());
        if (mListener != null) {
            LogUtil.e(TAG, "GyyxSdkBaseAdapter getTokenSuccessCallback 登录listener不为空，回调登录成功");
            mListener.onComplete(msg.getData());
        }
    }

    public void showProgressBar() {
        // ProgressbarHelper is looked up per call with the shared mContext, so show and hide
        // target whatever activity mContext is at that moment.
        ProgressbarHelper.getInstance(mContext).showProgressbar();
    }

    public void hideProgressbar() {
        ProgressbarHelper.getInstance(mContext).hideProgressbar();
    }

    /**
     * token上传失败的回调函数
     *
     * @name uploadTokenFailCallback
     * @param msg
     * @param context
     */
    protected void uploadTokenFailCallback(Message msg, Context context) {
        // Unlike the success path there is no null check, so backError must be given a non-null
        // listener; the context argument is not read by this implementation.
        GyyxListener mListener = (GyyxListener) msg.obj;
        Bundle bundle = msg.getData();
        mListener.onError(bundle);
    }

    /**
     * 上传token的联网请求
     *
     * @return
     */
    protected JSONObject uploadTokenRecord(GyyxConfigParameters config, String str, String userId) {
        // Builds the request from device ID info, device info and GY info, then adds user_id and
        // token. The sign entries are merged last because getSignInformation signs every entry
        // already in the map. Returns null when there is no content, the status is not 200, or the
        // body is not valid JSON.
        JSONObject json = null;
        HashMap<String, String> frame = new HashMap<String, String>();
        frame.putAll(LogUtil.getDeviceIDInformation(mContext));
        frame.putAll(LogUtil.getDeciceInformation(mContext));
        frame.putAll(LogUtil.getGYInformation(mContext, config));
        frame.put(ChangeParamUtil.getValue("user_id"), userId);
        frame.put(ChangeParamUtil.getValue("token"), str);

        //向token验证参数中添加other_params字段
        if (uploadTokenExtendMap != null) {
            // Only the other_params entry of the extend map is sent; Utils.getItem decides the
            // value when that key is missing.
            frame.put(ChangeParamUtil.getValue("other_params"), Utils.getItem(uploadTokenExtendMap, "other_params"));
        }

        // The signed string starts from the endpoint URI plus "?", so the signature covers the
        // path and all fields above.
        frame.putAll(LogUtil.getSignInformation(config.getClientKey(), UrlEnum.UPLOAD_TOKEN.getUri() + "?", frame));
        RestResult result = LogUtil.sendHttp(UrlEnum.UPLOAD_TOKEN.getUrl(), frame);
        String content = result.getContent();
        if (content == null) {
            LogUtil.e("GyyxSdkBaseAdapter uploadTokenRecord 请求服务器失败,content is null");
            return null;
        }
        if (result.getStatusCode() == 200) {
            LogUtil.e("GyyxSdkBaseAdapter uploadTokenRecord 请求服务器成功,code is 200");
            try {
                json = new JSONObject(result.getContent());
                LogUtil.i("GyyxSdkBaseAdapter uploadTokenRecord content json : " + json);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            LogUtil.e("GyyxSdkBaseAdapter uploadTokenRecord 请求服务器失败,code not 200.content:" + result.getContent());
        }
        return json;
    }

    /**
     * 联网获取充值订单号
     *
     * @param param
     * @return
     */
    protected JSONObject getPayID(GyyxConfigParameters config, String playOrderId, String userID, String item,
                                  String itemCount, String price, String rmb, String appUnifyID, Map param) {

        // A repeated tap inside DateTimeUtil's double-click window returns null at once, before
        // any dialog is shown. Otherwise a wait dialog is shown on the UI thread, the order
        // request is sent synchronously, and the dialog is hidden once the response arrives.
        if (DateTimeUtil.payIsDoubleClick()) {
            return null;
        }
        UIThreadUtil.runRunable(mContext, new Runnable() {
            @Override
            public void run() {
                UIThreadUtil.showWaitDialog(mContext);
            }
        });
        // Server flag and description default to "0" when absent; for example a param map without
        // "serverFlag" sends server_flag=0.
        String serverName = "0";
        if (null != param.get("serverFlag")) {
            serverName = (String) param.get("serverFlag");
        }
        String roleName = "0";
        if (null != param.get("description")) {
            roleName = (String) param.get("description");
        }

        HashMap<String, String> frame = new HashMap<String, String>();
        frame.put(ChangeParamUtil.getValue("client_id"), config.getClientId());
        frame.put(ChangeParamUtil.getValue("game_order_no"), playOrderId);
        frame.put(ChangeParamUtil.getValue("user_id"), userID);
        frame.put("osType", "android");
        // Key names go through ChangeParamUtil, so the wire names can differ from the literal
        // strings used here.
        frame.put(ChangeParamUtil.getValue("i"), config.getPlatformIdMd5());
        frame.put(ChangeParamUtil.getValue("item"), item);
        frame.put(ChangeParamUtil.getValue("item_count"), itemCount);
        frame.put(ChangeParamUtil.getValue("price"), price);
        frame.put(ChangeParamUtil.getValue("rmb"), rmb);
        frame.put(ChangeParamUtil.getValue("server_flag"), serverName);
        frame.put(ChangeParamUtil.getNotifyUrlKey(), appUnifyID);
        frame.put(ChangeParamUtil.getValue("common_param"), roleName);
        frame.put(ChangeParamUtil.getValue("game_role_id"), Utils.getItem(param, "gameRoleID"));
        frame.put(ChangeParamUtil.getValue("game_role_name"), Utils.getItem(param, "gameRoleName"));
        frame.put(ChangeParamUtil.getValue("game_role_grade"), Utils.getItem(param, "gameRoleGrade"));
        // The extend ID is sent only for platform IDs that Utils.isNeedExtendId selects.
        if (Utils.isNeedExtendId(config.getPlatformIdMd5())) {
            frame.put(ChangeParamUtil.getValue("md5_extend_id"), config.getExtendId());
        }

        // H5 games add their common parameter as text; String.valueOf turns a missing value into
        // "null".
        if (param.containsKey("gameType") && param.get("gameType").equals("H5")) {
            frame.put("h5CommonParam", String.valueOf(param.get("h5CommonParam")));
            frame.put("gameType", "H5");
        }

        frame.put(ChangeParamUtil.getValue("need_good"), Utils.getItem(param, "need_good"));
        // Timestamp is in whole seconds, e.g. 1234567890123 ms becomes "1234567890".
        frame.put(ChangeParamUtil.getValue("timestamp"), String.valueOf(System.currentTimeMillis() / 1000));
        frame.put(ChangeParamUtil.getValue("sdk_version"), VersionUtil.getVersion());
        frame.put(ChangeParamUtil.getValue("md5_keystore"),
                MD5.getDigest(Utils.getKeystore(mContext)).toString());

        // The signature covers the order URI, "?" and every field added so far, so any new field
        // must be put before this line to be signed; sign_type is added afterwards and is not part
        // of the signed string.
        frame.put(ChangeParamUtil.getValue("sign"), Utils.sign(UrlEnum.GET_RECHAEFE_ORDER.getUri() + "?" +
                        Utils.signString(frame),
                config.getClientKey(), "UTF-8"));
        frame.put(ChangeParamUtil.getValue("sign_type"), Utils.SIGN_TYPE);

        RestResult result = Utils.gyyxApiRequest(UrlEnum.GET_RECHAEFE_ORDER.getRequestType(),
                UrlEnum.GET_RECHAEFE_ORDER.getUrl(), Utils.encodeQueryString(frame));
        JSONObject json = null;

        // Hiding here, before the result checks, closes the dialog on every path that showed it.
        UIThreadUtil.hideDialog(mContext);
        if (result.getContent() == null) {
            return null;
        }
        LogUtil.e(result.getContent());
        if (result.getStatusCode() == 200) {

            LogUtil.d("GyyxSdkBaseAdapter getPayID 200 content：" + result.getContent());
            try {
                json = new JSONObject(result.getContent());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            LogUtil.d("GyyxSdkBaseAdapter getPayID not 200 content：" + result.getContent());
            // On a non-200 reply the error body is parsed only to show a toast when subCode says
            // the order is already processing; every other failure is only logged, and null is
            // returned either way.
            try {
                JSONObject resultJson = new JSONObject(result.getContent());
                String msg = resultJson.getString(ChangeParamUtil.getErrorMsgKey());
                try {
                    String subCode = resultJson.getString("subCode");
                    if ("mobilestage.sdk_order_is_processing".equals(subCode)) {

                        UIThreadUtil.showToast(mContext, msg);
                    }

                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            return null;
        }

        return json;
    }

    @Override
    public abstract void loginGYApp(GyyxConfigParameters config, GyyxListener listener, Context context);

    @Override
    public void logoutGYApp(GyyxConfigParameters config, GyyxListener listener, Context context) {
        // Default logout succeeds at once with an empty bundle; subclasses override it to do real
        // work.
        listener.onComplete(new Bundle());
    }

    /**
     * 充值 参数检验
     */
    public boolean rechargeParamJudge(double price, int count, String order, GyyxListener listener) {
        // Checks run in order and the first failure reports err_message to the listener and
        // returns false. The pay listener is stored first, so even a rejected call replaces it.
        // order must be non-null because it is trimmed.
        LogUtil.e("price=" + price + ".count=" + count + ".order=" + order + ".userId = " + userInfo.getID()
                + ".listener=" + listener);

        setPayListener(listener);

        if (price <= 0 || count <= 0 || TextUtils.isEmpty(order.trim())) {
            Bundle bundle = new Bundle();
            bundle.putString("err_message", "充值参数有误");
            listener.onError(bundle);
            return false;
        }
        // The total is compared as a float: price 648.0 with count 200 gives 129600, which exceeds
        // 100000 and is rejected, while count 150 gives 97200 and passes.
        if ((float) (price * count) > 100000f) {
            Bundle bundle = new Bundle();
            bundle.putString("err_message", "充值金额不能大于10万元");
            listener.onError(bundle);
            return false;
        }

        // The ID comes from initUploadLoginMessageBefore, so a role must have entered the game
        // before a recharge passes this check.
        if (TextUtils.isEmpty(userInfo.getID())) {
            Bundle bundle = new Bundle();
            bundle.putString("err_message", "用户id不能为空");
            LogUtil.d("调用充值接口传的userid为空");
            listener.onError(bundle);
            return false;
        }
        return true;
    }

    /**
     * 上传游戏启动日志信息
     *
     * @name uploadStartLog
     * @param config
     * @param activity
     */
    protected void uploadStartLog(final GyyxConfigParameters config, final Activity activity) {
        // Any stored value other than "false", including a missing one, means first start. The
        // flag is set to "false" right away, so only the first run after install reports "true".
        // The log write then runs on a new thread.
        VersionUtil.getInstance(activity).showVersion();

        // 上传启动日志及判断是否是第一次启动
        String isFirst = SharePrefHelper.getStringFromSp(mContext, "unifySdkTag", "isFirstStart");
        if (!"false".equals(isFirst)) {
            isFirst = "true";
        }
        SharePrefHelper.writeStrToSp(mContext, "unifySdkTag", "isFirstStart", "false");
        final String finalIsFirst = isFirst;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GyyxLogRecord.writeGameStartLog(config, activity, finalIsFirst);
            }
        }).start();
    }

    @Override
    public void showUserCenterGYApp(Context context, GyyxListener listener) {

    }

    public void startGYApp(Activity activity) {

    }


    public void restartGYApp(Activity activity) {

    }

    public void startPushGYApp() {
        GyyxPushAPI.start();

    }

    public void stopGYApp() {

    }


    public void startReinforceGYApp() {
        // Reinforcement is started with the shared mConfig, which must already be set.
        GyyxReinforceAPI.start(mConfig);
    }


    public void sendEvent(String event_id) {

    }

    public void setAdClick(String event_id, String click_param) {

    }

    public void setAdShow(String event_id, String ad_ie, String ad_parameter) {

    }

    public void activityResultGYApp(Activity activity, int requestCode, int resultCode, Intent data) {


    }

    public void onNewIntentGYApp(Intent intent) {

    }

    public void applyForPermission(ArrayList<String> permissionList, Context context) {

    }

    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void exitGYApp(Context context, GyyxListener listener) {
        // Default exit completes immediately with a null bundle, so listeners must accept null
        // here.
        listener.onComplete(null);
    }

    public void destoryGYApp() {
    }

    public void pauseGYApp() {

    }

    public void resumeGYApp(Activity activity) {
        // gameUpdate is null until checkApkUpdate has run; before that nothing is forwarded.
        LogUtil.e("GyyxSdkBaseAdapter resumeGYApp gameUpdae:" + gameUpdate);
        if (null != gameUpdate) {
            gameUpdate.viewOnResume(activity);
        }
    }




    @Override
    public abstract void rechargeGYApp(GyyxConfigParameters config, String playOrderId, double price, int productCount,
                                       String productID, String productDescribe, Map productParam, Activity activity, GyyxListener listener);

    @Override
    public void initGYApp(GyyxConfigParameters config, Activity activity, GyyxListener listener) {
    }

    @Override
    public void loginFastGYApp(GyyxConfigParameters config, GyyxListener listener, Context context) {

    }

    //------------------------------角色信息上传---------------

    /**
     * 保存角色登录信息
     */
    public void uploadLoginMessage(Context acitivity, Map<String, String> data) {
        // Only stores the map; the upload itself happens in initUploadLoginMessageBefore or
        // subclasses.
        this.userLoginMap = data;
    }

    /**
     * @deprecated 请调用3参方法上传角色信息
     */
    @Deprecated
    public void uploadUserMessage(Context acitivity, Map<String, String> data) {
        // Stores the map and logs the server and level fields; nothing is sent from here.
        this.userLoginMap = data;
        String serverName = Utils.getItem(data, "serverName");
        String serverId = Utils.getItem(data, "serverId");
        String grade = Utils.getItem(data, "roleLevel");
        LogUtil.e("GyyxSdkBaseAdapter uploadUserMessage 2参上传角色日志：serverName=" + serverName + ".serverId="
                + serverId + ".roleLevel=" + grade + ".userId=" + Utils.getItem(data, "userId"));
    }

    /**
     * 上传角色升级、创建日志 isCreateRole，是否是创建角色 true:角色创建 false:角色升级
     */
    public void uploadUserMessage(Context acitivity, Map<String, String> data, boolean isCreateRole) {
        // The flag is stored before delegating so that subclasses overriding the two-argument
        // method can read it.
        this.mIsCreateRole = isCreateRole;
        uploadUserMessage(acitivity, data);
        String serverName = Utils.getItem(data, "serverName");
        String serverId = Utils.getItem(data, "serverId");
        String grade = Utils.getItem(data, "roleLevel");
        LogUtil.e("GyyxSdkBaseAdapter uploadUserMessage 3参上传角色日志：serverName=" + serverName + ".serverId="
                + serverId + ".roleLevel=" + grade + ".isCreateRole" + isCreateRole + ".userId="
                + Utils.getItem(data, "userId"));
    }

    private void initCheckGameCallSdkData() {
        // Turning this flag on makes hasMethods report each capability check.
        Utils.isUploadGameCallSdkFlag = true;
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "init");
    }

    /**
     * 初始化之前调用
     */
    public void initInitBefore() {
        initCheckGameCallSdkData();
        // mConfig.toString() is called here, so mConfig must be non-null before init.
        MethodLogUtil.init(mContext, mConfig.toString());
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "init");
    }

    /**
     * 登录之前调用
     */
    public void initLoginBefore() {
        MethodLogUtil.login();
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "login");
        // The downloaded-APK flag file is removed on a background thread so login is not delayed
        // by file I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFlagForApkIsDownloaded();
            }
        }).start();
    }

    /**
     * 充值之前调用
     */
    public void initRechargeBefore(String playOrderId, String productID, double price, int productCount,
                                   String productDescribe, String appUnifyID, Map productParam) {
        MethodLogUtil.recharge();
        LogUtil.uploadGameCallRechargeInfo(mConfig, mContext, playOrderId, productID, price, productCount,
                productDescribe, appUnifyID, productParam);
    }

    /**
     * 分享之前调用
     */
    public void initShareBefore() {
        MethodLogUtil.share();
    }

    /**
     * 上传角色信息之前调用
     */
    public void initUploadLoginMessageBefore(Map<String, String> data) {
        LogUtil.uploadGameRoleInfo(mConfig, mContext, "roleEnter", data);
        MethodLogUtil.postEnterGameLog();
        // This is where the user ID that rechargeParamJudge checks gets stored, taken from the
        // map's "userId" entry.
        userInfo.setID(Utils.getItem(data, "userId"));
        GyyxLogRecord.writeGameEnterLog(mConfig, mContext, data);
    }

    /**
     * 上传用户信息之前调用
     */
    public void initUploadUserMessageBefore(Map<String, String> data, Boolean isCreateRole) {
        MethodLogUtil.postUserLevelUpGameLog();
        // isCreateRole is a Boolean that gets unboxed, so it must not be null; true reports
        // "roleCreate", false reports "levelUp".
        if (isCreateRole) {
            LogUtil.uploadGameRoleInfo(mConfig, mContext, "roleCreate", data);
        } else {
            LogUtil.uploadGameRoleInfo(mConfig, mContext, "levelUp", data);
        }
        GyyxLogRecord.writeGameLevelLog(mConfig, mContext, data, isCreateRole);
    }

    /**
     * 获取生命指纹之前调用
     */
    public void initLifeFingerprintBefore() {
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "LifeFingerprint");
    }

    /**
     * 登出之前调用
     */
    public void initLogoutBefore() {
        MethodLogUtil.logout();
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "logout");
    }


    /**
     * 退出之前调用
     */
    public void initExitBefore() {
        MethodLogUtil.exit(false);
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "exit");
    }


    /**
     * initLifeCycleNewIntent之前调用
     */
    public void initLifeCycleNewIntentBefore() {
        MethodLogUtil.newIntent();
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "newIntent");
    }


    /**
     * initLifeCycleActivityResult之前调用
     */
    public void initLifeCycleActivityResultBefore() {
        MethodLogUtil.activityResult();
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "activityResult");
    }

    /**
     * showUserCenter之前调用
     */
    public void initUserCenterBefore() {
        MethodLogUtil.showUserCenter();
        LogUtil.uploadGameCallOtherInfo(mConfig, mContext, "userCenter");
    }


    /**
     * 游戏检测更新
     *
     * @param listener
     * @name checkApkUpdate
     */
    public void checkApkUpdate(Context context, String gameCurrentVersion, final GyyxListener listener) {

        // context must be an Activity because of the cast, and it becomes the shared mContext. An
        // empty version string falls back to the app's version code. The new GameUpdate's results
        // are forwarded unchanged to the caller's listener through the wrapper below.
        mContext = (Activity) context;
        gameUpdate = new GameUpdate(mContext);
        if (!TextUtils.isEmpty(gameCurrentVersion)) {
            mGameCurrentVersion = gameCurrentVersion;
        } else {
            mGameCurrentVersion = DeviceInfo.getAppVersionCode(context);
        }
        LogUtil.e("当前版本=" + mGameCurrentVersion);
        gameUpdate.checkUpdateInfo(context, mConfig, mGameCurrentVersion, new GyyxListener() {
            @Override
            public void onException(Exception e) {
                listener.onException(e);
            }

            @Override
            public void onError(Bundle bundle) {
                listener.onError(bundle);
            }

            @Override
            public void onComplete(Bundle bundle) {
                listener.onComplete(bundle);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public boolean isExit() {

        return false;
    }

    public boolean[] hasMethods(GyyxConfigParameters config, String[] methodArr) {

        // A null request returns null. Otherwise each slot starts false, and the results follow
        // the order of methodArr.
        if (null == methodArr) {
            return null;
        }

        // 返回结果
        boolean[] result = new boolean[methodArr.length];

        // methodList must be a JSON object mapping method names to booleans; if parsing fails, all
        // results stay false.
        String methodList = config.getMethodList();
        JSONObject methodsObject;
        try {
            methodsObject = new JSONObject(methodList);

            for (int i = 0; i < methodArr.length; i++) {
                // "exit" comes from isExit and "share" is true only for one fixed platform ID
                // hash; any other name takes its boolean from methodList, and a missing or null
                // entry stays false. For example methodList {"pay":true} with ["pay","logout"]
                // gives [true, false].
                if (methodArr[i].equals("exit")) {
                    result[i] = isExit();
                } else

                if (methodArr[i].equals("share")) {

                    result[i] = config.getPlatformIdMd5().equals("267b4dfec0b36ea68479baa4f325868e");
                } else {

                    if (!methodsObject.isNull(methodArr[i])) {
                        result[i] = methodsObject.getBoolean(methodArr[i]);
                    }
                }

                // Each answer is reported individually once initCheckGameCallSdkData or
                // applicationAttachBaseContext has set the flag.
                if (Utils.isUploadGameCallSdkFlag) {
                    LogUtil.uploadGameCallCheckHasMethodInfo(config, mContext, methodArr[i], result[i]);
                }


            }


        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }


        return result;
    }

    /**
     * 获取游戏设备标识
     */
    public void getGameDeviceId(String key, String partnerMd5Key) {

    }

    /**
     * @param userId 登录token
     * @return content
     * @deprecated 该方法废弃
     */
    @Deprecated
    public JSONObject getUserID(GyyxConfigParameters config, String userId) {

        // 添加platformId
        HashMap<String, String> frame = new HashMap<String, String>();
        // These keys are literal, not mapped through ChangeParamUtil, and the signature covers the
        // fixed path plus every field above.
        frame.put("i", config.getPlatformIdMd5());
        frame.put("client_id", config.getClientId());
        frame.put("app_id", config.getAppId());
        frame.put("token", userId);
        frame.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        frame.put("sdk_version", VersionUtil.getVersion());

        frame.put("sign", Utils.sign("/api/ClientChargeUser/?"
                + Utils.signString(frame), config.getClientKey(), "UTF-8"));
        frame.put("sign_type", Utils.SIGN_TYPE);

        RestResult result = Utils.gyyxApiRequest("GET", "https://api.game-sdk.example/api/ClientChargeUser/",
                Utils.encodeQueryString(frame));
        JSONObject json = null;
        // null content means no response at all; a non-200 status or an unparseable body also ends
        // in null.
        if (result.getContent() == null) {
            LogUtil.d("getUserID 请求服务器失败,未返回状态码");
            return null;
        }
        if (result.getStatusCode() == 200) {
            LogUtil.d("getUserID 请求服务器成功");
            try {
                json = new JSONObject(result.getContent());
            } catch (Exception e) {
                LogUtil.d(e.toString());
            }
        } else {
            LogUtil.d("getUserID 请求服务器失败，返回状态码非200");
            return null;
        }

        return json;
    }

    /**
     * @param userId 用户ID
     * @return content
     * @deprecated 该方法废弃
     */
    @Deprecated
    protected String exchangeUserId(GyyxConfigParameters config, String userId) {
        HashMap<String, String> frame = new HashMap<String, String>();
        frame.put("userId", userId);
        frame.put("client_id", config.getClientId());
        frame.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        frame.put("sdk_version", VersionUtil.getVersion());

        frame.put("sign",
                Utils.sign("/GatewayUnifyUser/?" + Utils.signString(frame),
                        config.getClientKey(), "UTF-8"));
        frame.put("sign_type", Utils.SIGN_TYPE);

        RestResult result = Utils.gyyxApiRequest("GET",
                "https://api.game-sdk.example/GatewayUnifyUser/", Utils.encodeQueryString(frame));

        if (result.getContent() == null) {
            LogUtil.d("exchangeUserId 请求服务器失败,未返回状态码");
            return null;
        }
        if (result.getStatusCode() == 200) {
            LogUtil.d("exchangeUserId 请求服务器成功");
            // Quote characters are stripped from the body, so a reply of "12345" in double quotes
            // becomes the plain string 12345.
            return result.getContent().replace("\"", "").replace("'", "");
        } else {
            LogUtil.d("exchangeUserId 请求服务器失败，返回状态码非200");
            return null;
        }
    }

    public void getGyyxLifeFingerprint(GyyxListener listener) {
        // A cached fingerprint is handed to the listener directly on the caller's thread; an empty
        // cache goes to the network path, whose answer comes back through baseHandler.
        String fingerprint = SharePrefHelper.getStringFromSp(mContext, "gyyxsdk_info", "finger_print");
        if (TextUtils.isEmpty(fingerprint)) {
            LogUtil.e(TAG, "生命指纹为null");
            getGyyxLifeFingerForNet(listener);
        } else {
            Message msg = baseHandler.obtainMessage(GET_FINGERPRINT);
            msg.obj = listener;
            LogUtil.e("生命指纹不为空 = " + fingerprint);
            Bundle bundle = new Bundle();
            bundle.putString("result", "ok");
            bundle.putString("finger_print", fingerprint);
            listener.onComplete(bundle);
        }
    }

    /**
     * Builds a local fingerprint: the last four digits of the seconds timestamp, characters 9 to
     * 28 of an MD5 signature of platform ID plus extend ID, and the same slice of one over MAC
     * plus IMEI plus "00". For example seconds 1234567890 give "7890", making 20 + 20 + 4 = 44
     * characters, which are AES-encrypted and Base64-encoded. Encoding or cipher errors are
     * reported through onError with result "fail".
     */
    private void getGyyxLifeFingerForNative(GyyxListener listener) {
        LogUtil.i("getGyyxLifeFingerForNative start");
        String time = System.currentTimeMillis() / 1000 + "";

        time = time.substring(time.length() - 4);

        String platId = mConfig.getPlatformIdMd5();

        String extendId = "0";
        if (Utils.isNeedExtendId(platId)) {
            extendId = mConfig.getExtendId();
        }
        String front = MD5.sign(mConfig.getPlatformIdMd5() + extendId, "", "UTF-8");
        // substring(9, 29) keeps 20 characters, so the signature string must be at least 29
        // characters long.
        front = front.substring(9, 29);

        String mac = DeviceInfo.getMacAddr(mContext);
        String imsi = DeviceInfo.getImei(mContext);

        String back = MD5.sign(mac + imsi + "00", "", "UTF-8");
        back = back.substring(9, 29);

        String target = front + back + time;

        Bundle bundle = new Bundle();
        bundle.putString("result", "ok");
        byte[] szResult;
        try {
            szResult = Aes.encrypt(target.getBytes("UTF-8"));
            target = Base64.encode(szResult);
            LogUtil.e(TAG + target);
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            bundle.putString("result", "fail");
            bundle.putString("err_message", e.getMessage());
            listener.onError(bundle);
            return;
        }

        bundle.putString("finger_print", target);
        listener.onComplete(bundle);
    }

    private void getGyyxLifeFingerForNet(final GyyxListener listener) {
        // The message is obtained on the caller's thread but may be sent from the worker below;
        // baseHandler still delivers it on its own Looper.
        final Message msg = baseHandler.obtainMessage(GET_FINGERPRINT);

        // The cache is read again so a fingerprint already stored is returned through the handler
        // without a request.
        String fingerprint = SharePrefHelper.getStringFromSp(mContext, "gyyxsdk_info", "finger_print");
        if (!TextUtils.isEmpty(fingerprint)) {
            Bundle bundle = new Bundle();
            bundle.putString("result", "ok");
            bundle.putString("finger_print", fingerprint);
            msg.obj = listener;
            msg.setData(bundle);
            msg.sendToTarget();
            return;

        }

        new Thread() {
            @Override
            public void run() {
                String result = "";
                String errorMsg = "";
                String fingerPrint = "";
                Bundle bundle = new Bundle();

                // If any getString throws, later fields stay empty; only an IsSuccess of "ok"
                // stores the fingerprint, so a failed request is retried on the next call.
                JSONObject json = getGyyxLifeFingerprintNetWork();
                if (null != json) {
                    try {
                        result = json.getString("IsSuccess");
                        errorMsg = json.getString("ErrorMessage");
                        fingerPrint = json.getString("Values");

                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                    if ("ok".equals(result)) {
                        bundle.putString("result", result);
                        bundle.putString("finger_print", fingerPrint);

                        SharePrefHelper.writeStrToSp(mContext, "gyyxsdk_info", "finger_print", fingerPrint);

                    } else {
                        bundle.putString("result", "fail");
                        bundle.putString("err_message", errorMsg);

                    }

                } else {
                    bundle.putString("result", "fail");
                    bundle.putString("err_message", "返回状态码非200");
                }
                msg.obj = listener;
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }.start();

    }

    public JSONObject getGyyxLifeFingerprintNetWork() {
        JSONObject result = null;

        // Unlike the other requests this one carries no signature; ifa and ifv are always "0".
        HashMap<String, String> frame = new HashMap<String, String>();
        String platId = mConfig.getPlatformIdMd5();
        frame.put("i", platId);
        String extendId = "0";
        if (Utils.isNeedExtendId(platId)) {
            extendId = mConfig.getExtendId();
        }
        frame.put("md5_extend_id", extendId);
        frame.put("mac", DeviceInfo.getMacAddr(mContext));
        frame.put("imei", DeviceInfo.getImei(mContext));
        frame.put("ifa", "0");
        frame.put("ifv", "0");
        frame.put("sdk_version", VersionUtil.getVersion());

        RestResult restResult = Utils.gyyxApiRequest("POST",
                "https://api.game-sdk.example/api/Device/glfp/", Utils.encodeQueryString(frame));
        if (restResult.getContent() == null) {
            LogUtil.d("getGyyxLifeFingerprintNetWork 请求服务器失败,未返回状态码");
            return null;
        }
        if (restResult.getStatusCode() == 200) {
            LogUtil.d("getGyyxLifeFingerprintNetWork 请求服务器成功");
            try {
                result = new JSONObject(restResult.getContent());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            LogUtil.d("getGyyxLifeFingerprintNetWork 请求服务器失败，返回状态码非200");
            return null;
        }

        return result;
    }

    /**
     * 上传支付订单token
     */
    protected JSONObject uploadPayOrderToken(GyyxConfigParameters config, String url, HashMap<String, String> frame) {

        // A null frame is replaced with an empty map; a non-null one is filled in place, so the
        // caller's map gains device and sign fields.
        if (null == frame) {
            frame = new HashMap<String, String>();
        }
        frame.putAll(LogUtil.getDeviceIDInformation(mContext));
        frame.putAll(LogUtil.getDeciceInformation(mContext));
        frame.putAll(LogUtil.getGYInformation(mContext, config));
        // Here the signature base is the url argument itself plus "?", and the request goes out as
        // a POST body.
        frame.putAll(LogUtil.getSignInformation(config.getClientKey(), url + "?", frame));
        RestResult result = Utils.gyyxApiBodyRequest("POST", url, Utils.encodeQueryString(frame));
        String content = result.getContent();

        JSONObject json = null;
        if (content == null) {
            LogUtil.e("GyyxSdkBaseAdapter uploadPayOrderToken 请求服务器失败,content is null");
            return null;
        }

        if (result.getStatusCode() == 200) {
            try {
                json = new JSONObject(result.getContent());
                LogUtil.i("GyyxSdkBaseAdapter uploadPayOrderToken content json : " + json);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            LogUtil.e("GyyxSdkBaseAdapter uploadPayOrderToken 请求服务器失败,code not 200.content:" + result.getContent());
        }
        return json;
    }

    public void applicationAttachBaseContext(GyyxConfigParameters config, Context context) {
        // The config argument is ignored; a fresh config is read from the context, and the
        // capability-reporting flag is switched on this early in application startup.
        Utils.isUploadGameCallSdkFlag = true;
        LogUtil.e("Extension BaseAdapter applicationAttachBaseContext");
        GyyxConfigParameters gyyxConfigParameters = ConfigUtils.refineConfigMsg(context);
        LogUtil.uploadApplicationInfo(gyyxConfigParameters, context, "applicationAttachBaseContext");
    }

    public void applicationOnCreate(GyyxConfigParameters config, Context context) {
        LogUtil.e("Extension BaseAdapter applicationOnCreate");
        GyyxConfigParameters gyyxConfigParameters = ConfigUtils.refineConfigMsg(context);
        LogUtil.uploadApplicationInfo(gyyxConfigParameters, context, "applicationOnCreate");
    }

    @Override
    public void handleCrashLog(final Bundle bundle) {
        // The upload runs on a new thread so the callback returns at once and no network work
        // happens on the thread that reported the crash.
        new Thread() {
            @Override
            public void run() {
                crashReportNet(bundle);
            }
        }.start();
    }

    /**
     * 压缩分享图片并显示分享对话框
     */
    public void shareGYApp(final GyyxConfigParameters config, final GyyxListener listener, ShareBean shareBean,
                           final Context context) {
        // The image is decoded twice: first with inJustDecodeBounds so only its size is read, then
        // with inSampleSize 2, which halves each side (1080x1920 becomes 540x960, a quarter of the
        // pixels). The re-encoded bytes replace the bean's drawable before the dialog is built on
        // the UI thread, so context must be an Activity.
        android.util.Log.i(TAG, shareBean.getShareType().name());

        if (shareBean.getShareText() != null) {

            Log.i(TAG, "text is " + shareBean.getShareText());
        }

        if (shareBean.getShareDrawable() != null) {
            Log.i(TAG, "pic is " + shareBean.getShareDrawable());
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            byte[] shareDrawable = shareBean.getShareDrawable();
            BitmapFactory.decodeByteArray(shareDrawable, 0, shareDrawable.length, options);
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(shareDrawable, 0, shareDrawable.length, options);
            //将处理后的Bitmap转为bytes
            byte[] bytes = ShareUtil.Bitmap2Bytes(bitmap);
            shareBean.setShareDrawable(bytes);

            // getByteCount is in bytes; dividing by 1024 logs kilobytes, e.g. 540x960 ARGB at 4
            // bytes per pixel gives 2073600 bytes, logged as 2025.
            int byteCount = bitmap.getByteCount();
            LogUtil.i("shareGYApp picSize is " + byteCount / 1024);
        }

        if (shareBean.getShareUrl() != null) {
            LogUtil.i("shareGYApp url is " + shareBean.getShareUrl());
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog shareDialog = new ShareDialog(context, listener, config, userLoginMap, shareBean);
                shareDialog.show();

            }
        });

    }

    /**
     * 程序崩了之后上传 日志到服务器
     *
     * @param bundle
     * @name crashReportNet
     */
    private void crashReportNet(Bundle bundle) {

        LogUtil.e("GyyxSdkBaseAdapter crashReportNet in crashReportNet");
        HashMap<String, String> frame = new HashMap<String, String>();
        frame.put(ChangeParamUtil.getValue("os_type"), "Android");
        // Device fields come from the crash bundle under their own keys and are renamed through
        // ChangeParamUtil for the request.
        frame.put(ChangeParamUtil.getValue("device_model"), bundle.getString("device_name"));
        frame.put(ChangeParamUtil.getValue("os_version"), bundle.getString("os_version"));
        frame.put(ChangeParamUtil.getValue("sdk_version"), bundle.getString("sdk_version"));
        frame.put(ChangeParamUtil.getValue("client_id"), mConfig.getClientId());
        frame.put(ChangeParamUtil.getValue("mac_address"), bundle.getString("mac_address"));
        frame.put(ChangeParamUtil.getValue("imei"), bundle.getString("imei"));
        frame.put(ChangeParamUtil.getValue("ram_space"), bundle.getString("total_memory"));
        frame.put(ChangeParamUtil.getValue("ram_remain_space"), bundle.getString("avaliable_memory"));
        frame.put(ChangeParamUtil.getValue("exception_information"), bundle.getString("stack_trace"));
        frame.put(ChangeParamUtil.getValue("i"), mConfig.getPlatformIdMd5());
        frame.put(ChangeParamUtil.getValue("exception_time"), bundle.getString("exception_time"));
        frame.put(ChangeParamUtil.getValue("timestamp"), String.valueOf(System.currentTimeMillis() / 1000));
        // This second sdk_version entry replaces the bundle's value, so the request reports the
        // current SDK version.
        frame.put(ChangeParamUtil.getValue("sdk_version"), VersionUtil.getVersion());

        // As with the other signed requests, every field must be added above this line to be
        // covered; sign_type follows unsigned.
        frame.put(ChangeParamUtil.getValue("sign"), Utils.sign(UrlEnum.EXCEPTION_LOG.getUri() + "?" +
                        Utils.signString(frame), mConfig.getClientKey(),
                "UTF-8"));
        frame.put(ChangeParamUtil.getValue("sign_type"), Utils.SIGN_TYPE);

        RestResult result = Utils.gyyxApiRequest("POST",
                UrlEnum.EXCEPTION_LOG.getUrl(), Utils.encodeQueryString(frame));
        if (result.getContent() == null) {
            LogUtil.d("GyyxSdkBaseAdapter crashReportNet 请求服务器失败 content=" + result.getContent());
        }

        if (result.getStatusCode() == 200) {
            LogUtil.d("GyyxSdkBaseAdapter crashReportNet code is 200请求服务器成功");
            try {
                new JSONObject(result.getContent());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            LogUtil.d("GyyxSdkBaseAdapter crashReportNet code not 200 请求服务器失败");
        }
    }

    @Override
    public void setExtendListener(String name, GyyxListener listener) {
        // Only the names "login" and "logout" are recognised; any other name is ignored and a null
        // listener clears the stored one.
        if ("logout".equals(name)) {
            mLogoutListener = listener;
        }
        if ("login".equals(name)) {
            mLoginListener = listener;
        }
    }

}

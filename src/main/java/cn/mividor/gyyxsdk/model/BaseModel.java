/*
 * Base class for the SDK's server models. It sends signed HTTP requests on a background thread and
 * turns each reply into a listener callback or an on-screen toast or dialog. It also builds the
 * common device and game parameter maps and reads and writes local values keyed by
 * SharepreferenceEnum. Each request helper passes a method name and two flags to netRequest.
 * netRequest may show a wait dialog, signs the map and starts a thread, and that thread hands the
 * RestResult to parseRestResult. The stored Context is used at every step: for dialogs, string
 * resources, device identifiers and storage.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.utils.DeviceInfo;
import cn.mividor.gyyxsdk.utils.DevicesIdUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.MD5;
import cn.mividor.gyyxsdk.utils.NetHelper;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.RestResult;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.UrlHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.data.nativedata.SystemDataManager;
import cn.mividor.gyyxsdk.utils.data.nativedata.SystemDataManagerParams;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
    /**
     * Used for dialogs, toasts, string lookup, device identifiers and local storage; InitDataModel
     * casts it to Activity, so that subclass needs an Activity here.
     */
    Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    /**
     * Request请求
     */
    protected void postRequest(UrlEnum url,HashMap<String,String> param, GyyxModelListener listener){
        // With the wait dialog and full result handling. The NoLoading variants skip the dialog,
        // and postRequestNoResult also skips result handling, so its listener is never called.
        netRequest(url,param,listener,"POST",true,true);
    }

    protected void postRequestNoResult(UrlEnum url,HashMap<String,String> param, GyyxModelListener listener){
        netRequest(url,param,listener,"POST",false,false);
    }

    protected void postRequestNoLoading(UrlEnum url,HashMap<String,String> param, GyyxModelListener listener){
        netRequest(url,param,listener,"POST",false,true);
    }

    protected void getRequest(UrlEnum url,HashMap<String,String> param, GyyxModelListener listener){
        netRequest(url,param,listener,"GET",true,true);
    }

    protected void getRequestNoLoading(UrlEnum url,HashMap<String,String> param, GyyxModelListener listener){
        netRequest(url,param,listener,"GET",false,true);

    }

    protected void putRequest(UrlEnum url,HashMap<String,String> param, GyyxModelListener listener){
        netRequest(url,param,listener,"PUT",true,true);
    }

    /**
     * 网络请求
     */
    private void netRequest(final UrlEnum url, final HashMap<String, String> param, final GyyxModelListener listener, final String method, final boolean loading, final boolean isHasResult) {
        //显示dialog
        if(loading)
            UIThreadUtil.showWaitDialog(context);
        //除领格的请求需要求签名
        if (!url.getUrl().contains("https://partner-pt.example")) {
            // The signature is taken over the URI, a "?" and UrlHelper.signString of the map,
            // keyed with the app key. It is computed before sign and sign_type are added, so they
            // are not part of their own input. Both are written into the caller's map itself.
            String signMd5String = MD5.sign(url.getUri() + "?" + UrlHelper.signString(param), GameParamManager.getAppKey(), "UTF-8");
            param.put("sign", signMd5String);
            param.put("sign_type", "MD5");
        }
        // A new thread is started per request. The dialog above was shown on the calling thread,
        // and parseRestResult sends its UI work through UIThreadUtil.
        new Thread(new Runnable() {
            @Override
            public void run() {

                RestResult restResult;
                // PUT sends the encoded map twice, appended to the URL and as the body. GET and
                // POST pass it to gyyxRequest with the method name, except for partner URLs.
                if ("PUT".equals(method)) {
                    String httpParam = UrlHelper.encodeQueryString(param);
                    restResult = NetHelper.gyyxPutRequest(url.getUrl() + "?" + httpParam, httpParam);

                } else {
                    //领格
                    if(url.getUrl().contains("https://partner-pt.example")){
                        // Partner URLs skip signing and send the map as a JSON body with a "ts"
                        // field in epoch seconds. This branch returns without parseRestResult, so
                        // for these URLs the listener is never called; a shown dialog is hidden.
                        JSONObject json = new JSONObject(param);

                        try {
                            json.put("ts",System.currentTimeMillis()/1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        NetHelper.lingGeRequest(method, url.getUrl(), String.valueOf(json));
                        if (loading)
                            UIThreadUtil.hideDialog(context);
                        return;
                    } else {
                        restResult = NetHelper.gyyxRequest(method, url.getUrl(), UrlHelper.encodeQueryString(param));
                    }
                }
                parseRestResult(restResult, listener, loading, isHasResult);
            }
        }).start();
    }

    /**
     * 拦截器
     */
    protected void parseRestResult(final RestResult restResult, final GyyxModelListener listener, boolean loading, boolean hasResult) {
        // The dialog is hidden before any other check, so it closes on every outcome below,
        // including when hasResult is false.
        if (loading) {
            LogUtil.e("解析网络请求结果   隐藏dialog");
            UIThreadUtil.hideDialog(context);
        }

        // Reached from postRequestNoResult: the body is never inspected and no listener method
        // runs.
        if (!hasResult){
            return;
        }
        // An HTML page in place of JSON is treated as no network. A toast is shown and the
        // listener gets no callback.
        if(restResult.getContent()!=null&& restResult.getContent().contains("<!DOCTYPE") ) {
            UIThreadUtil.showToast(context, RHelper.getStringResNameByName(context, "gy_net_no_net"));
            return;
        }

        //success
        if (restResult.getStatusCode() == 200) {
            // Only status 200 counts as success, and the raw body reaches onSuccess on the UI
            // thread.
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(restResult.getContent());
                }
            });
            return;
        } else if (restResult.getStatusCode() == 400) {
            // A Special Error, found at the top level or inside the data object, shows subMsg in a
            // notification dialog. It returns before onFail, so the listener hears nothing.
            if("Special Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))){
                UIThreadUtil.showNotificationDialog(context,JsonUtil.getStringByJson(restResult.getContent(),"subMsg"));
                return;
            }else if("Special Error".equals(JsonUtil.getValueFromData(restResult.getContent(), "messageType"))){
                UIThreadUtil.showNotificationDialog(context,JsonUtil.getValueFromData(restResult.getContent(),"subMsg"));
                return;
            }else if ("Paramter Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))
                    ||"Server Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType")) ) {
                UIThreadUtil.showToast(context, JsonUtil.getStringByJson(restResult.getContent(),"subMsg"));

            }else if ("Request Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))&&"37".equals(JsonUtil.getStringByJson(restResult.getContent(), "code"))){
                UIThreadUtil.showToast(context, JsonUtil.getStringByJson(restResult.getContent(),"subMsg"));
            }

            else {
                // The message search stops at the first non-empty value: top-level subMsg, then
                // JsonUtil.getMessageByJson, then data.subMsg, then data.message.
                String showMessageContent=restResult.getContent();
                String showMessage = JsonUtil.getStringByJson(showMessageContent, "subMsg");
                if(TextUtils.isEmpty(showMessage)){
                    showMessage=JsonUtil.getMessageByJson(showMessageContent);
                }
                if(TextUtils.isEmpty(showMessage)) {
                    showMessage = JsonUtil.getValueFromData(restResult.getContent(), "subMsg");
                }
                if(TextUtils.isEmpty(showMessage)){
                    showMessage=JsonUtil.getValueFromData(showMessageContent, "message");
                }
                // A top-level data value of exactly anti_addict puts the message in a notification
                // dialog instead of a toast.
                if("anti_addict".equals(JsonUtil.getStringByJson(showMessageContent, "data"))){
                    UIThreadUtil.showNotificationDialog(context,showMessage);
                }else {
                    UIThreadUtil.showToast(context,showMessage);
                }
            }
            // Every 400 case that did not return above, including the two toast branches, reaches
            // onFail with the real code 400.
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onFail(restResult.getStatusCode(), restResult.getContent());
                }
            });
            return;
            //server error
        } else if (restResult.getStatusCode() == 500) {
            if ("Special Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))) {
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
                return;
            }else if("Special Error".equals(JsonUtil.getValueFromData(restResult.getContent(), "messageType"))){
                UIThreadUtil.showNotificationDialog(context,JsonUtil.getValueFromData(restResult.getContent(),"subMsg"));
                return;
            } else {
                // Other 500 bodies get a generic server-error toast, and onFail then receives -1
                // rather than 500.
                UIThreadUtil.showToast(context, RHelper.getStringResNameByName(context, "gy_net_server_error"));
            }
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onFail(-1, restResult.getContent());
                }
            });
            return;
        }

        // Any status other than 200, 400 or 500 gets the same Special Error check. Otherwise it
        // shows a no-network toast and calls onFail with -1.
        if ("Special Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))) {
            UIThreadUtil.showNotificationDialog(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
            return;
        }else if("Special Error".equals(JsonUtil.getValueFromData(restResult.getContent(), "messageType"))){
            UIThreadUtil.showNotificationDialog(context,JsonUtil.getValueFromData(restResult.getContent(),"subMsg"));
            return;
        } else {
            UIThreadUtil.showToast(context, RHelper.getStringResNameByName(context, "gy_net_no_net"));
        }

        UIThreadUtil.runRunable(context, new Runnable() {
            @Override
            public void run() {
                listener.onFail(-1, restResult.getContent());
            }
        });
    }

    /**
     * 获取基础的参数
     */
    protected HashMap<String,String> getBaseRequestMap(){
        // Each call returns a new map, so callers can add keys and netRequest can add the
        // signature without affecting other requests.
        HashMap<String,String> paramMap=new HashMap<>();
        paramMap.put("regSource", "phone");
        // The SDK device id and the IMEI joined by plain concatenation.
        paramMap.put("deviceId",DevicesIdUtil.getInstance(context).getDevicesId()+ DeviceInfo.getImei(context));
        paramMap.put("appId", GameParamManager.getAppId());
        paramMap.put("extendId", GameParamManager.getExtendId());
        paramMap.put("glfp",GameParamManager.getGlfp());
        paramMap.put("osType", "android");
        // Epoch seconds by integer division, e.g. 5999 ms gives "5".
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        paramMap.put("oaId", GameParamManager.getOaid());
        paramMap.put("androidId", GameParamManager.getAndroidId());
        return paramMap;
    }


    /**
     * 获取基础的日志参数
     */
    protected HashMap<String,String> getBaseAppLogRequestMap(){
        // Same keys and values as getBaseRequestMap, except androidId, which here repeats the
        // deviceId concatenation instead of GameParamManager.getAndroidId().
        HashMap<String,String> paramMap=new HashMap<>();
        paramMap.put("regSource", "phone");
        paramMap.put("deviceId",DevicesIdUtil.getInstance(context).getDevicesId()+ DeviceInfo.getImei(context));
        paramMap.put("appId", GameParamManager.getAppId());
        paramMap.put("extendId", GameParamManager.getExtendId());
        paramMap.put("glfp",GameParamManager.getGlfp());
        paramMap.put("osType", "android");
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        paramMap.put("oaId", GameParamManager.getOaid());
        paramMap.put("androidId", DevicesIdUtil.getInstance(context).getDevicesId()+DeviceInfo.getImei(context));
        return paramMap;
    }


    /**
     * 获取本地数据
     */
    public String getSystemData(SharepreferenceEnum sharepreferenceEnums){
        // A new SystemDataManager is made per call. The params carry the context, a null second
        // argument and the key, and the value comes back through getReturnData on the params that
        // get returns.
        SystemDataManager manager=new SystemDataManager();
        SystemDataManagerParams managerParams=new SystemDataManagerParams(context,null,sharepreferenceEnums);
        managerParams=manager.get(managerParams);
        return managerParams.getReturnData();
    }

    /**
     * 存储本地数据
     */
    public void saveSystemData(SharepreferenceEnum sharepreferenceEnums,String data){
        // The value rides in the params through setSaveData, under the same kind of params that
        // getSystemData reads with.
        SystemDataManager manager=new SystemDataManager();
        SystemDataManagerParams managerParams=new SystemDataManagerParams(context,null,sharepreferenceEnums);
        managerParams.setSaveData(data);
        manager.save(managerParams);
    }

    /**
     * 清除本地数据
     */
    public void cleanSystemData(SharepreferenceEnum sharepreferenceEnums){
        SystemDataManager manager=new SystemDataManager();
        SystemDataManagerParams managerParams=new SystemDataManagerParams(context,null,sharepreferenceEnums);
        manager.clean(managerParams);
    }

    /**
     * A null bundle gives an empty string, not "{}". JSONObject.wrap exists from API 19, so on
     * older devices no key is copied and the result is "{}". A key whose put throws is skipped and
     * the loop goes on.
     */
    public String getJson(Bundle bundle){
        if (bundle == null){
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        Iterator iter = bundle.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}

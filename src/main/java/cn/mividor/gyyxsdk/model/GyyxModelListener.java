/*
 * Callback for one request's outcome: success with the response text, or failure with a code and
 * content.
 */
package cn.mividor.gyyxsdk.model;

/**
 * 网络请求结果回调（在主线程调用）
 */
public interface GyyxModelListener {

    void onSuccess(String result);

    /**
     * @param code   400 为服务器返回的状态码，其他情况为 -1
     * @param result 返回内容，连接失败时为 null
     */
    void onFail(int code, String result);
}

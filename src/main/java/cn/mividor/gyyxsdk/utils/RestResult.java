/*
 * Plain holder that pairs an HTTP status code with the response body text; both stay 0 and null
 * until a setter runs.
 */
package cn.mividor.gyyxsdk.utils;

/**
 * 网络请求结果：状态码和返回内容（连接失败时内容为 null）
 */
public class RestResult {
    private int statusCode;
    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

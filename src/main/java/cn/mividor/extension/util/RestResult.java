/*
 * Holds the status code and text body of one HTTP call as Utils.request fills them in; both start
 * as 0 and null until set.
 */
package cn.mividor.extension.util;

/**
 * 一次 HTTP 请求的结果；请求失败时 content 为 null。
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

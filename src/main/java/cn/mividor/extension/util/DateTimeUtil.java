/*
 * Throttles pay taps with one shared static timestamp.
 */
package cn.mividor.extension.util;

/**
 * 防止重复点击支付。
 */
public class DateTimeUtil {
    private static final long PAY_INTERVAL_MS = 1000;
    private static long lastPayTime;

    private DateTimeUtil() {
    }

    /** 距上次放行的支付不足 1 秒时返回 true */
    public static synchronized boolean payIsDoubleClick() {
        long now = System.currentTimeMillis();
        // Blocked taps do not move lastPayTime, so taps at t, t+600 and t+1100 ms pass, block,
        // then pass.
        if (now - lastPayTime < PAY_INTERVAL_MS) {
            return true;
        }
        lastPayTime = now;
        return false;
    }
}

/*
 * Callback through which a crash report is handed over as one Bundle whose fields are named by the
 * listed keys.
 */
package cn.mividor.extension.util.crasheporter;

import android.os.Bundle;

/**
 * 崩溃信息回调。Bundle 键：device_name, os_version, sdk_version, mac_address, imei, total_memory,
 * avaliable_memory, stack_trace, exception_time。
 */
public interface CrashLogCallBack {
    void handleCrashLog(Bundle bundle);
}

/*
 * Runs work on the Android main thread, inline when already there and posted otherwise, and uses
 * that path for toasts; the wait-dialog methods forward to ProgressbarHelper.
 */
package cn.mividor.extension.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 主线程工具：在主线程上直接执行，否则投递到主线程。
 */
public class UIThreadUtil {
    private UIThreadUtil() {
    }

    public static void runRunable(Context context, Runnable runnable) {
        // Runs inline only when the current thread's looper is the main one; from any other thread
        // the runnable runs later, in main-queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Calls ProgressbarHelper on the current thread, not through runRunable.
     */
    public static void showWaitDialog(Context context) {
        ProgressbarHelper.getInstance(context).showProgressbar();
    }

    public static void hideDialog(Context context) {
        ProgressbarHelper.getInstance(context).hideProgressbar();
    }

    public static void showToast(final Context context, final String msg) {
        runRunable(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

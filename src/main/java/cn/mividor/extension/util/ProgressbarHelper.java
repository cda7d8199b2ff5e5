/*
 * Shows and hides one non-cancelable loading dialog with a transparent background. A single shared
 * helper is kept and replaced whenever a different Context asks for it.
 */
package cn.mividor.extension.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import cn.mividor.extension.weight.LogingView;

/**
 * 模态加载框（LogingView）。显示与隐藏都在主线程执行，可在任意线程调用；没有显示时隐藏不做任何事。
 */
public class ProgressbarHelper {
    /**
     * Holds a strong reference to the last Context passed in until another Context replaces it.
     */
    private static ProgressbarHelper instance;
    private final Context context;
    private Dialog dialog;

    private ProgressbarHelper(Context context) {
        this.context = context;
    }

    /** 每个 Context 一个实例，换了 Context 就换新实例 */
    public static synchronized ProgressbarHelper getInstance(Context context) {
        // Compares by identity, so a different activity gets a new helper. A dialog held by the
        // old helper can then no longer be reached through getInstance.
        if (instance == null || instance.context != context) {
            instance = new ProgressbarHelper(context);
        }
        return instance;
    }

    public void showProgressbar() {
        UIThreadUtil.runRunable(context, new Runnable() {
            @Override
            public void run() {
                // Repeated show calls while the dialog is showing do nothing.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // LogingView(Context, AttributeSet) 会加载 adapter_widget_loading
                dialog.setContentView(new LogingView(context, null));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not cancelable, so only hideProgressbar closes it.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public void hideProgressbar() {
        UIThreadUtil.runRunable(context, new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cleared even when nothing is showing, so the next show always builds a new
                // dialog.
                dialog = null;
            }
        });
    }
}

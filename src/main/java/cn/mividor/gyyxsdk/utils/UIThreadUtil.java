/*
 * Moves dialog, toast and activity-launch work onto the main looper so that callers on worker
 * threads can request it. Every public method goes through post, which runs the work inline on the
 * main thread and otherwise queues it on a main-looper Handler. Work requested from a worker
 * thread therefore runs later, in the order it was posted. The wait dialog is tracked per context
 * in a weak map. showWaitDialog adds an entry and hideDialog removes and dismisses it. Because
 * both touch the map only inside posted runnables, the map is only ever used from the main thread.
 */
package cn.mividor.gyyxsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.view.LogingView;
import cn.mividor.gyyxsdk.view.activity.GyNotificationDialogActivity;
import cn.mividor.gyyxsdk.view.widget.GyCusTitle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 主线程工具：所有方法都可在工作线程调用，统一投递到主线程执行
 */
public class UIThreadUtil {

    /** 每个界面当前显示的等待框 */
    private static final Map<Context, Dialog> WAIT_DIALOGS = new WeakHashMap<>();

    /**
     * On the main thread the caller sees the effect before the call returns; from any other thread
     * the runnable is queued and the call returns at once.
     */
    private static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Each call makes a new Handler, but all of them feed the main looper's single queue,
            // so runnables still run in the order they were posted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Only a non-finishing Activity counts; an application context or null gives false, so no
     * window is ever attached to one.
     */
    private static boolean isAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * 加载等待框（只对仍在显示的 Activity）
     */
    public static void showWaitDialog(final Context context) {
        post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, because the activity may
                // begin finishing in between.
                if (!isAlive(context)) {
                    return;
                }
                Dialog old = WAIT_DIALOGS.get(context);
                // A second request while one dialog is visible is ignored, so repeated calls do
                // not stack wait dialogs. A tracked dialog that is no longer showing is replaced.
                if (old != null && old.isShowing()) {
                    return;
                }
                try {
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // 两参构造才会加载 flypig_widget_loading
                    dialog.setContentView(new LogingView(context, null));
                    // Not cancelable, so the back key cannot close it; it goes away only through
                    // hideDialog with the same context.
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.show();
                    // Tracked only after show succeeds. If construction or show throws, nothing is
                    // stored and a later hideDialog does nothing.
                    WAIT_DIALOGS.put(context, dialog);
                } catch (Exception e) {
                    LOGGER.info(e);
                }
            }
        });
    }

    /**
     * 关闭该界面的等待框，没有时什么都不做
     */
    public static void hideDialog(final Context context) {
        post(new Runnable() {
            @Override
            public void run() {
                // The entry is removed even when the dialog is no longer showing, so the next
                // showWaitDialog builds a fresh one. A hide posted after a show from the same
                // thread always runs after it.
                Dialog dialog = WAIT_DIALOGS.remove(context);
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LOGGER.info(e);
                    }
                }
            }
        });
    }

    public static void showToast(final Context context, final String msg) {
        // A null context or an empty message returns on the calling thread without posting
        // anything.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void runRunable(Context context, Runnable runnable) {
        // Runs the runnable on the main thread, inline if already there, otherwise queued.
        post(runnable);
    }

    /**
     * 提示框：打开 GyNotificationDialogActivity 显示 message
     */
    public static void showNotificationDialog(final Context context, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, GyNotificationDialogActivity.class);
                intent.putExtra("message", message);
                // GyNotificationDialogActivity reads these extras under these exact keys; this
                // path always passes false for isJumpToPermission.
                intent.putExtra("isJumpToPermission", false);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; an Activity context launches into its own task without
                // it.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * 退出游戏确认框：确定 → onComplete，取消 → onCancel
     */
    public static void showExitDialog(final Context context, final GyyxListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Not tracked in WAIT_DIALOGS: each call builds a new dialog, and because it is
                // not cancelable only its two buttons close it.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                // The layout and view ids are resolved by name through RHelper, so the host app
                // must ship flypig_dialog_exit with views exit_title, exit_content, exit_cancel
                // and exit_confirm.
                dialog.setContentView(RHelper.getLayoutResIDByName(context, "flypig_dialog_exit"));
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                GyCusTitle title = dialog.findViewById(RHelper.getIdResIDByName(context, "exit_title"));
                title.setTitleTxt(RHelper.getStringResNameByName(context, "gy_exit_dialog_title_txt"));
                TextView message = dialog.findViewById(RHelper.getIdResIDByName(context, "exit_content"));
                message.setText(RHelper.getStringResNameByName(context, "gy_exit_dialog_content_txt"));
                Button cancel = dialog.findViewById(RHelper.getIdResIDByName(context, "exit_cancel"));
                cancel.setText(RHelper.getStringResNameByName(context, "gy_exit_dialog_cancel_txt"));
                Button confirm = dialog.findViewById(RHelper.getIdResIDByName(context, "exit_confirm"));
                confirm.setText(RHelper.getStringResNameByName(context, "gy_exit_dialog_confirm_txt"));

                // Each button dismisses the dialog before it notifies the listener. Cancel calls
                // onCancel, and confirm calls onComplete with an empty Bundle.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        listener.onCancel();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        listener.onComplete(new Bundle());
                    }
                });
                dialog.show();
            }
        });
    }
}

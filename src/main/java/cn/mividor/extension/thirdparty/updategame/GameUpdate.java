/*
 * Checks the server for a newer game build, shows an update dialog, downloads the package and
 * hands it to the system installer. checkUpdateInfo stores config, listener and version in fields
 * and must run first, because showDialog, update, install and send all read those fields or the
 * saved info. Network and download work run on plain threads, and results come back through
 * UIThreadUtil.runRunable before the listener or dialog is touched. A forced update never calls
 * onComplete; it leaves forcePending set so that viewOnResume shows the dialog again.
 */
package cn.mividor.extension.thirdparty.updategame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.util.ChangeParamUtil;
import cn.mividor.extension.util.FileUtil;
import cn.mividor.extension.util.LogUtil;
import cn.mividor.extension.util.RHelper;
import cn.mividor.extension.util.RestResult;
import cn.mividor.extension.util.UIThreadUtil;
import cn.mividor.extension.util.UrlEnum;
import cn.mividor.extension.util.Utils;

/**
 * 游戏更新：向 GAME_UPDATE_CHECK 查询当前版本。
 * 无更新 → onComplete；有更新 → 对话框（立即更新；非强制时可"稍后"→ onCancel）。
 * 立即更新：上报 GAME_START_UPDATE，下载服务器给出的安装包，上报 GAME_END_UPDATE，写"已下载"标记，打开安装界面；
 * 非强制更新随后 onComplete（apk_path），强制更新在 viewOnResume 时再次弹出。失败 → onError（err_message）。
 */
public class GameUpdate {
    private final Activity activity;
    private GyyxConfigParameters config;
    private GyyxListener listener;
    private String currentVersion;
    private JSONObject info;// 服务器返回的更新信息
    private File apk;// 已下载的安装包
    private boolean forcePending;// 强制更新已打开安装界面但尚未完成
    /**
     * Kept so that showDialog can skip opening a second dialog while one is still up.
     */
    private AlertDialog dialog;

    public GameUpdate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calling this again on the same instance overwrites config, listener and version before the
     * new thread starts.
     */
    public void checkUpdateInfo(final Context context, final GyyxConfigParameters config, final String currentVersion,
                                final GyyxListener listener) {
        this.config = config;
        this.listener = listener;
        this.currentVersion = currentVersion;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> frame = new HashMap<String, String>();
                // Field names come from ChangeParamUtil, so game_version is sent as gameVersion
                // unless the old SDK is configured.
                frame.put(ChangeParamUtil.getValue("game_version"), currentVersion);
                RestResult result = send(UrlEnum.GAME_UPDATE_CHECK, frame);
                JSONObject data = null;
                try {
                    // Only HTTP 200 with a parsable data object counts. Any other status, a parse
                    // error or a missing data key leaves data null, and that becomes onError
                    // below.
                    if (result.getStatusCode() == 200) {
                        data = new JSONObject(result.getContent()).getJSONObject("data");
                    }
                } catch (Exception e) {
                    LogUtil.e("GameUpdate checkUpdateInfo: " + e);
                }
                // Copied into a final local so the runnable can capture it.
                final JSONObject reply = data;
                UIThreadUtil.runRunable(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null) {
                            error("检查更新失败");
                        } else if (!reply.optBoolean("hasUpdate")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("version", currentVersion);
                            listener.onComplete(bundle);
                        } else {
                            // Saved for showDialog, update and install, which read version, url,
                            // forceUpdate and description from it.
                            info = reply;
                            showDialog();
                        }
                    }
                });
            }
        }).start();
    }

    /** 游戏界面恢复时，未完成的强制更新再次弹出 */
    public void viewOnResume(Activity activity) {
        // Uses the activity given to the constructor, not the parameter. Nothing happens unless a
        // forced install has already been opened.
        if (forcePending) {
            showDialog();
        }
    }

    private void showDialog() {
        // Stops a second dialog from stacking when resume fires while the first is still showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // A missing forceUpdate key counts as optional, so the Later button appears.
        final boolean force = info.optBoolean("forceUpdate");
        // Not cancelable, so the back key cannot close it silently. Every exit is a button that
        // calls update or onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(string("adapter_update_title") + " " + info.optString("version"))
                .setMessage(info.optString("description"))
                .setCancelable(false)
                .setPositiveButton(string("adapter_update_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        update(force);
                    }
                });
        if (!force) {
            builder.setNegativeButton(string("adapter_update_later"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onCancel();
                }
            });
        }
        // Remembered for the isShowing check above.
        dialog = builder.show();
    }

    private void update(final boolean force) {
        // A package already downloaded by this instance is reused, so showing a forced update
        // again goes straight to the installer.
        if (apk != null && apk.exists()) {
            install(force);
            return;
        }
        UIThreadUtil.showWaitDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> frame = new HashMap<String, String>();
                frame.put(ChangeParamUtil.getValue("game_version"), currentVersion);
                frame.put(ChangeParamUtil.getValue("new_version"), info.optString("version"));
                // Sends a copy because send adds the common and sign fields into the map it
                // receives. frame stays unsigned for the later GAME_END_UPDATE call, which gets a
                // fresh timestamp and sign.
                send(UrlEnum.GAME_START_UPDATE, new HashMap<String, String>(frame));
                // Uses the external app files directory when it exists, otherwise internal
                // storage. The name embeds the new version, so version 2.1 gives update_2.1.apk.
                File file = new File(activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null)
                        : activity.getFilesDir(), "update_" + info.optString("version") + ".apk");
                // A failed download skips the end report and the flag, and then becomes onError.
                boolean ok = Utils.download(info.optString("url"), file);
                if (ok) {
                    send(UrlEnum.GAME_END_UPDATE, frame);
                    try {
                        // The flag stores the apk path so FileUtil.deleteFlagForApkIsDownloaded
                        // can later remove both. A failure to write the flag is only logged and
                        // does not stop the install.
                        FileUtil.writeFlagForApkIsDownloaded(activity, file);
                    } catch (Exception e) {
                        LogUtil.e("GameUpdate flag: " + e);
                    }
                }
                // Runs whether or not the download succeeded, closing the wait dialog opened by
                // showWaitDialog above.
                UIThreadUtil.hideDialog(activity);
                // A null value tells the UI runnable that the download failed.
                final File downloaded = ok ? file : null;
                UIThreadUtil.runRunable(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded == null) {
                            error("下载更新包失败");
                        } else {
                            apk = downloaded;
                            install(force);
                        }
                    }
                });
            }
        }).start();
    }

    private void install(boolean force) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Android 7+ 只接受 content://：经 SDK 清单里声明的 FileProvider 交给安装程序
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".gyyx.fileprovider", apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // 没有安装程序
            LogUtil.e("GameUpdate install: " + e);
            error("无法打开安装界面");
            return;
        }
        // Set only after the installer has opened. An optional update sets it back to false, which
        // stops later resumes from showing the dialog again.
        forcePending = force;
        // Optional updates report completion as soon as the installer is shown, not when
        // installation finishes.
        if (!force) {
            Bundle bundle = new Bundle();
            bundle.putString("apk_path", apk.getAbsolutePath());
            listener.onComplete(bundle);
        }
    }

    /**
     * Adds the common fields, then signs the whole map, so the signature covers both the caller's
     * fields and the common ones. The map passed in is changed in place.
     */
    private RestResult send(UrlEnum url, HashMap<String, String> frame) {
        frame.putAll(LogUtil.getGYInformation(activity, config));
        frame.putAll(LogUtil.getSignInformation(config.getClientKey(), url.getUri() + "?", frame));
        return Utils.gyyxApiRequest(url.getRequestType(), url.getUrl(), Utils.encodeQueryString(frame));
    }

    /**
     * Looks up a string resource by name, the same way the layout code does.
     */
    private String string(String name) {
        return activity.getString(RHelper.getStringResIDByName(activity, name));
    }

    private void error(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("err_message", msg);
        listener.onError(bundle);
    }
}

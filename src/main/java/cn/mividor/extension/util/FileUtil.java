/*
 * Keeps a flag file in the app's files directory that holds the path of a downloaded update
 * package. Writing takes a Context, but deletion reads the static GyyxSdkBaseAdapter.mContext, so
 * deletion does nothing until that is set. Deletion reads the path from the flag, removes that
 * file, then removes the flag itself.
 */
package cn.mividor.extension.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cn.mividor.extension.common.GyyxSdkBaseAdapter;

/**
 * "更新包已下载"标记文件：GameUpdate 下载完成后写入（内容为安装包路径），登录前删除标记和安装包。
 */
public class FileUtil {
    private static final String APK_FLAG = "adapter_apk_downloaded";

    private FileUtil() {
    }

    public static void writeFlagForApkIsDownloaded(Context context, File apk) throws IOException {
        // Truncates any earlier flag, so only the latest package path is kept.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), APK_FLAG));
        try {
            out.write(apk.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /** 标记位于 GyyxSdkBaseAdapter.mContext 的 files 目录；mContext 未设置时不做任何事 */
    public static void deleteFlagForApkIsDownloaded() {
        Context context = GyyxSdkBaseAdapter.mContext;
        if (context == null) {
            return;
        }
        File flag = new File(context.getFilesDir(), APK_FLAG);
        if (!flag.exists()) {
            return;
        }
        try {
            // The flag holds only the path written above, so its length fits in the int array
            // size.
            byte[] data = new byte[(int) flag.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(flag));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            String apkPath = new String(data, StandardCharsets.UTF_8);
            // The result is not checked; a package file that is already gone is simply skipped.
            new File(apkPath).delete();
        } catch (IOException e) {
            LogUtil.e("FileUtil deleteFlagForApkIsDownloaded: " + e);
        }
        // Runs even if reading failed, so a broken flag does not stay behind.
        flag.delete();
        LogUtil.d("FileUtil 已删除更新包下载标记");
    }
}

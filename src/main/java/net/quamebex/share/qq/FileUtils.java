/*
 * Writes bitmaps as JPEG files into a picture directory and later removes that whole directory.
 * saveBitmap and deleteFile both resolve the directory through getSavePath. That method picks a
 * fixed external-storage path when media is mounted and otherwise a folder under the app's
 * internal files directory. A file saved under one storage state is therefore removed only if the
 * state is the same when deleteFile runs.
 */
package net.quamebex.share.qq;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * <summary>
 * ------------------------------------------------------------------------------
 * 描          述：文件类
 * ------------------------------------------------------------------------------
 * </summary>
 */

public class FileUtils {
    private static final String TAG = "FileUtils";

    private static final String SD_PATH = "/sdcard/dskqxt/pic/";

    private static final String IN_PATH = "/dskqxt/pic/";

    /**
     * 随机生产文件名
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * 保存位图到本地
     *
     * @param bitmap 位图
     * @return 本地路径
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String path = getSavePath(context);
        // A random UUID name keeps successive saves from overwriting one another, and both save
        // paths already end in a slash, so plain concatenation forms a file path inside the
        // directory.
        File file = new File(path + generateFileName() + ".jpg");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the top of the 0 to 100 JPEG scale, so the least compression is
            // applied.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }

    }

    /**
     * 删除本地保存的图片
     */
    public static void deleteFile(Context context) {
        try {
            String path = getSavePath(context);
            File file = new File(path);
            deleteDirWithFile(file);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 删除文件夹以及目录下的文件
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Files are deleted before the directory itself, because a non-empty directory cannot be
        // removed, and subdirectories are emptied by recursion first for the same reason.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * 获取本地图片保存路径
     */
    private static String getSavePath(Context context) {
        // 判断有无SD卡
        String path;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // SD卡
            path = SD_PATH;
        } else {
            // 内置卡
            path = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath() + IN_PATH;
        }
        return path;
    }
}

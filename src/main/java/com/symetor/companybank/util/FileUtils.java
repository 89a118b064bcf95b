/*
 * File helpers for the app cache directory. saveImage writes image bytes to <cache>/<suffix>.jpg
 * after deleting any existing file of that name. compressImage re-encodes image bytes as JPEG at
 * stepwise lower quality until they fit a kilobyte limit or quality runs out.
 */
package com.symetor.companybank.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * 方法：获取App缓存目录
     */
    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * 方法：删除文件
     */
    public static boolean deleteFile(String filePath) {
        // A null or empty path, a missing file and a failed delete all return false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        if (f.exists()) {
            boolean deleteSucceed = f.delete();
            return deleteSucceed;
        }
        return false;
    }


    /**
     * 将图片字节保存到缓存目录下的 suffix.jpg，返回文件路径
     */
    public static String saveImage(Context context, byte[] bt, String suffix) {
        String dpathName = getCacheDirPath(context) + File.separator;
        String pathName = dpathName + suffix + ".jpg";

        // The delete result is ignored; FileOutputStream would truncate an existing file in any
        // case.
        deleteFile(pathName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pathName);
            fos.write(bt);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even if writing failed, because IO errors are only printed.
        return pathName;
    }

    /**
     * 加载本地文件图片，并压缩，返回压缩后的字节流
     *
     * @param data       字节流图片
     * @param sizeSuffix 限制的图片size，单位为kb
     */
    public static byte[] compressImage(byte[] data, int sizeSuffix) {
        Bitmap bm;
        byte[] bytes;
        // decodeByteArray returns null for data it cannot decode, and the compress call below
        // would then throw NullPointerException.
        bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        int options = 100;
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, mByteArrayOutputStream);
        // Integer division rounds down, so 1100 bytes counts as 1 KB and meets a limit of 1. The
        // loop tries qualities 100 (again), 90, 80 and so on down to 10. After quality 10, options
        // reaches 0 and the loop exits even if the result is still too large.
        while (mByteArrayOutputStream.toByteArray().length / 1024 > sizeSuffix) { // 循环判断如果压缩后图片是否大于sizeSuffix,大于继续压缩
            mByteArrayOutputStream.reset();// 重置baos即清空baos
            // 这里压缩options%，把压缩后的数据存放到baos中
            bm.compress(Bitmap.CompressFormat.JPEG, options, mByteArrayOutputStream);
            options -= 10;// 每次都减少10
            if (options <= 0) // 如果图片压缩到不能再压缩跳出
                break;
        }
        bytes = mByteArrayOutputStream.toByteArray();
        return bytes;
    }
}

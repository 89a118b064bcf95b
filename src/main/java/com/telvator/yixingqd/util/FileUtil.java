/*
 * Helpers for locating a download folder and computing a file's MD5 as hex text.
 */
package com.telvator.yixingqd.util;

import android.os.Environment;

import com.telvator.yixingqd.TransportationApp;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件I/O操作的工具类
 */
public final class FileUtil {

    /**
     * Uses the app's external Downloads folder when storage is mounted. Otherwise it uses a
     * Downloads folder under internal files, creating it if absent. Any exception gives null.
     */
    public static File getDownloadDir() { // 下载目录
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return TransportationApp.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } else {
                File dir = new File(TransportationApp.getContext().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取指定文件的md5
     *
     * @return md5
     */
    public static String computeMd5(File file) {
        // A directory or a missing file gives null, and so does any read failure below.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Sign 1 keeps the digest positive. The hex text is lowercase and drops leading zeros, for
        // example a digest starting with byte 0x0a yields 31 characters, which is why matchesMd5
        // compares numbers.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

}

/*
 * Static helpers for file names, copying, JPEG saving and the MD5 of file contents. The copy, save
 * and hash helpers catch I/O failures and return false or an empty string instead of throwing.
 */
package com.galnovex.sns.im.util.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * "a.png" 加 "_thrumb" 得 "a_thrumb.png"
     */
    public static String appendFileName(String fileName, String append) {
        // Splits at the last dot, so "a.b.png" with "_x" gives "a.b_x.png"; with no dot, the
        // suffix is simply appended.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName + append : fileName.substring(0, dot) + append + fileName.substring(dot);
    }

    /**
     * 扩展名（不含点），没有时为 ""
     */
    public static String getExt(String fileName) {
        // Also splits at the last dot: "a.tar.gz" gives "gz", and a name ending in a dot gives "".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static boolean copyFile(String from, String to) {
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out;
            // If the target can't be opened, the source that is already open is closed before the
            // error goes on to the outer catch.
            try {
                out = new FileOutputStream(to);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of file; a short last read writes only count bytes.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            // A failed copy returns false, but any partial target file is left in place.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 按JPEG压缩（质量80）写入文件
     */
    public static boolean compressBmpToFile(Bitmap bitmap, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Returns compress's own result, so false can mean encoding failed even though the
                // file was created.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams the file through MD5 in 8192-byte blocks, so large files need not fit in memory, and
     * returns 32 lowercase hex characters. Any error, including a missing file, gives "".
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // toHex is package-private in MD5Util, so this call works only from inside this
            // package.
            return MD5Util.toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}

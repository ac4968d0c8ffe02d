/*
 * File helpers for text, bitmaps and directories. Text reading and writing use the platform
 * default charset, and copyFile streams bytes in 8 KB chunks. Bitmaps go either to the app cache
 * directory or under SDPATH on external storage. In the cache directory they are stored under the
 * URL-encoded photo id, so cacheBitmap, isExistsBitmap and getCacheBitmap all resolve the same
 * file. The path fields are computed once when the class loads, and the name-based helpers append
 * their argument to SDPATH.
 */
package com.km.nationalcard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * <p>Title: 通用文件管理工具</p>
 */
public class CommomFileUtils {
    /**
     * Chunk size in bytes for copyFile.
     */
    private static final int BUFFER = 8192;
    public static String DIRPATH = "/" + "blockworld" + "/";// 统一文件夹名称
    /**
     * Root folder on external storage, ending in "/". Names passed to createSDDir, isFileExist,
     * delFile and getFileSize(String) are appended to it.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + DIRPATH;
    public static String TEMPDIR = Environment.getExternalStorageDirectory().getPath() + "/imageCache/";// 缓存图片
    public static String ERRORDIR = SDPATH + "/errorFile/";// err文件

    public static String readTextFile(File file) throws IOException {
        InputStream input = null;

        try {
            input = new FileInputStream(file);
            // Closing the reader inside readTextInputStream also closes this stream, so the close
            // in finally has no further effect unless that call failed earlier.
            return readTextInputStream(input);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    public static String readTextInputStream(InputStream input) throws IOException {
        StringBuffer textBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(input));
            String data = null;
            // Every line, the last one included, is followed by "\r\n", so input "a\nb" becomes
            // "a\r\nb\r\n" whatever line endings the source used.
            while ((data = bufferedReader.readLine()) != null) {
                textBuffer.append(data);
                textBuffer.append("\r\n");
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return textBuffer.toString();
    }

    public static void writeTextFile(File file, String content) throws IOException {
        DataOutputStream dos = null;

        try {
            // FileOutputStream truncates an existing file, so the content replaces it; the bytes
            // come from the default charset.
            dos = new DataOutputStream(new FileOutputStream(file));
            dos.write(content.getBytes());
        } finally {
            if (dos != null) {
                dos.close();
            }
        }
    }

    /**
     * 复制文件
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {

        BufferedInputStream bufin = null;
        BufferedOutputStream bufout = null;

        try {
            bufin = new BufferedInputStream(new FileInputStream(srcFile));
            bufout = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[BUFFER];
            int i = -1;
            // read returns -1 only at end of file. Writing just the first i bytes stops a short
            // last chunk from copying leftover buffer data.
            while ((i = bufin.read(buffer)) != -1) {
                bufout.write(buffer, 0, i);
            }
            bufout.flush();

        } finally {
            if (bufin != null) {
                bufin.close();
            }
            if (bufout != null) {
                bufout.close();
            }
        }
    }

    /**
     * 缓存图片服务器返回的图
     *
     * @param context
     * @param photoId
     * @param bitmap
     */
    public static boolean cacheBitmap(Context context, String photoId, Bitmap bitmap) {
        // URL-encoding turns the id into a single file name, for example "a/b" becomes "a%2Fb", so
        // ids with slashes don't create subpaths.
        File picFile = new File(context.getCacheDir(), URLEncoder.encode(photoId));
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(picFile);
            try {
                // Quality 100 keeps the JPEG as close to the bitmap as the format allows; true is
                // returned once the stream closes without an IOException.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从缓存中查找图片
     *
     * @param context
     * @param photoId
     */
    public static boolean isExistsBitmap(Context context, String photoId) {
        File picFile = new File(context.getCacheDir(), URLEncoder.encode(photoId));
        return picFile.exists();
    }


    /**
     * 从缓存中查找图片
     *
     * @param context
     * @param photoId
     */
    public static Bitmap getCacheBitmap(Context context, String photoId) {
        File picFile = new File(context.getCacheDir(), URLEncoder.encode(photoId));
        if (picFile.exists()) {
            // Returns null when no cached file exists; decodeFile also returns null if the file
            // can't be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath());
            return bitmap;
        }
        return null;
    }

    /**
     * 保存图片
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        Log.e("", "保存图片");
        try {

            // Makes sure SDPATH exists before writing; createSDDir("") targets SDPATH itself.
            if (!isFileExist("")) {
                createSDDir("");
            }
            File tagerFile = new File(SDPATH, picName);
            if (tagerFile.exists()) {
                // An existing file with that name is deleted first, so the new JPEG at quality 90
                // replaces it.
                tagerFile.delete();
            } else {
                createSDDir("");
            }
            FileOutputStream out = new FileOutputStream(tagerFile);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.e("", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * create folder in SD card
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        // 判断sd卡是否挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("createSDDir:" + dir.getAbsolutePath());
            System.out.println("createSDDir:" + dir.mkdir());
            // 创建文件夹
        } else {
            return null;
        }
        return dir;
    }

    /**
     * check the file exist
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        file.isFile();
        // True for files and directories alike, resolved under SDPATH.
        return file.exists();
    }

    /**
     * 删除文件
     *
     * @param fileName
     */
    public static void delFile(String fileName) {
        File file = new File(SDPATH + fileName);

        // Only plain files are deleted; a directory with that name is left alone, since deleteDir
        // handles folders.
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }

    /**
     * 删除文件夹
     *
     * @param path
     */
    public static void deleteDir(final String path) {
        File root = new File(path);
        if (root.exists() && root.isDirectory()) {
            File files[] = root.listFiles();
            // Works depth first: files are removed and subfolders recursed into before the root
            // itself is deleted, since File.delete fails on a non-empty directory. A missing path
            // or a plain file returns without deleting anything.
            for (File f : files) {
                if (f.isFile()) { // 判断是否为文件
                    f.delete();
                } else {
                    if (f.isDirectory()) { // 是文件夹则递归删除
                        deleteDir(f.getAbsolutePath());
                    }
                }
            }
        } else {
            return;
        }
        root.delete();
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean fileIsExists(String path) {
        File f;
        try {
            f = new File(path);
            // A null path makes new File throw, and the catch turns that into false.
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * 获取文件大小
     *
     * @param fileName
     * @return
     */
    public static long getFileSize(String fileName) {
        File file = new File(SDPATH + fileName);
        // File.length gives 0 for a missing file.
        return file.length();
    }

    /**
     * 取得文件大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(f);
            try {
                // On a freshly opened stream, available reports the bytes left, here the whole
                // file, as an int widened to long; a missing file gives 0.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            size = 0;
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Picks the largest unit the size reaches and formats with two decimals: 1536 gives
        // "1.50KB" and 500 gives "500.00B". Zero is special-cased as "0B".
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024.0) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576.0) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824.0) + "GB";
        }
        return fileSizeString;
    }


}

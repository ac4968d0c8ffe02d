/*
 * Makes sure a SQLite database shipped in the app's assets is present in the app's databases
 * folder. copyDBToSystem first tries to open the target read-only through checkDataBase. Only if
 * that fails does it create the folder and replace any existing file with a fresh empty database.
 * It then overwrites that file byte for byte with the asset through copyDataBase. An existing
 * database that opens is never touched.
 */
package com.km.nationalcard.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBCopyUtils {
    public DBCopyUtils() {

    }

    public static String getDBFilePath(Context context, String databaseName) {
        // Environment.getDataDirectory is normally "/data", so this builds
        // "/data/data/<package>/databases/<name>".
        return "/data" + Environment.getDataDirectory().getAbsolutePath()
                + File.separator + context.getPackageName() + File.separator
                + "databases" + File.separator + databaseName;
    }

    public static String getDBFilePath(Context context) {
        return "/data" + Environment.getDataDirectory().getAbsolutePath()
                + File.separator + context.getPackageName() + File.separator
                + "databases";
    }

    /**
     * 复制数据库到手机
     *
     * @param databaseName
     * @throws IOException
     */
    public static void copyDBToSystem(Context mContext, String databaseName) throws IOException {
        // A file that exists but can't be opened as a database counts as missing and gets
        // replaced.
        boolean dbExist = checkDataBase(mContext, getDBFilePath(mContext, databaseName));
        if (!dbExist) {// 判断数据库文件是否存在，若不存在则执行导入
            try {
                File dir = new File(getDBFilePath(mContext));
                if (!dir.exists()) {// 判断文件夹是否存在，不存在就新建一个
                    dir.mkdirs();
                }

                File dbf = new File(getDBFilePath(mContext, databaseName));// 如果已经存在这个数据库就删除再建立数据库
                if (dbf.exists()) {
                    dbf.delete();
                }
                // The empty database is closed at once; copyDataBase then truncates and overwrites
                // the same file with the asset's bytes.
                SQLiteDatabase.openOrCreateDatabase(dbf, null).close();
                copyDataBase(mContext, databaseName);
            } catch (Exception e) {
                // Any failure in this block, including an IOException from the copy, surfaces as
                // an unchecked Error with a fixed message and no cause, not as the declared
                // IOException.
                throw new Error("数据库创建失败");
            }
            Log.i("smarhit", "数据库拷贝成功!");
        }
    }

    /**
     * 判断数据库文件是否存在
     *
     * @param dbfile
     * @return
     */
    private static boolean checkDataBase(Context mContext, String dbfile) {
        SQLiteDatabase checkDb = null;
        try {
            // Opening read-only throws SQLiteException for a missing or unreadable file, leaving
            // checkDb null. A successful handle is closed right away, since only whether it opened
            // matters.
            checkDb = SQLiteDatabase.openDatabase(dbfile, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (checkDb != null) {
            checkDb.close();
        }
        return checkDb == null ? false : true;
    }

    /**
     * 导入工程assets中的数据库文件
     *
     * @param databaseName
     */
    private static void copyDataBase(Context context, String databaseName) throws IOException {
        // The asset must have the same name as the target database; open throws IOException if it
        // is absent.
        InputStream mInput = context.getAssets().open(databaseName); // 从工程中得到数据库文件，存在资源包中
        String dbfile = getDBFilePath(context, databaseName);

        OutputStream mOutput = new FileOutputStream(dbfile);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies in 1 KB chunks until read reports no more bytes.
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }
}

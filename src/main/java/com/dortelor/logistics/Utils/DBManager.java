package com.dortelor.logistics.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 地区数据库：首次打开时把 assets 中的 area.db 复制到应用的 databases 目录，再以可写方式打开
 */

public class DBManager {
    private static final String DB_NAME = "area.db";
    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() throws IOException {
        File dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            copyDatabase(dbFile);
        }
        database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // 先写到临时文件，复制完整后再改名，中途失败不会留下残缺的数据库
    private void copyDatabase(File dbFile) throws IOException {
        dbFile.getParentFile().mkdirs();
        File tmp = new File(dbFile.getPath() + ".tmp");
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(dbFile)) {
            throw new IOException("rename failed: " + dbFile);
        }
    }
}

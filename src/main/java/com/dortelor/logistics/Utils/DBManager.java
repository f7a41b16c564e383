/*
 * openDatabase must run before getDatabase, which returns null until then. The copy is skipped
 * when a non-empty file already exists, so a changed asset does not replace an installed database.
 */
package com.dortelor.logistics.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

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
        // A failed copy throws, so the database is never opened from a partial file.
        if (!ProcUnit.copyDBToSD(context, dbFile.getParent(), DB_NAME)) {
            throw new IOException("copy failed: " + dbFile);
        }
        database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}

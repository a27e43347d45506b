/*
 * Opens the SQLite file BS.db at schema version 1 and leaves table creation to
 * CacheManager.createTable when the file is first created. onUpgrade does nothing, so raising
 * VERSION leaves the existing table as it is.
 */
package com.ralbelio.www.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "BS.db";
    private static final int VERSION = 1;

    public CacheDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CacheManager.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

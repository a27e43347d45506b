/*
 * Keeps a key/value cache in the SQLite table cache, storing each caller key as its MD5 hex digest
 * and each value as Gson JSON with a write timestamp. put serializes the value and upserts it. get
 * reads the row at call time and wraps it in an Observable, and getValue turns that into the
 * stored string or null. The single instance takes its helper from App.cacheDb when first
 * requested, so that field must be set before getInstance is called.
 */
package com.ralbelio.www.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ralbelio.www.App;

import rx.Observable;
import rx.Subscriber;

import okio.Buffer;

public class CacheManager {
    private static CacheManager instance;
    private final CacheDbHelper db;

    static void createTable(SQLiteDatabase db) {
        // key is CHAR(32), the length of the hex digest md5Key produces, and as the primary key it
        // is the column the replace-on-conflict insert matches on.
        db.execSQL("create table cache (_id int,key CHAR(32) PRIMARY KEY,value TEXT,last_update LONG)");
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        db = App.cacheDb;
    }

    private void insert(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(CacheEntry.KEY, md5Key(key));
        values.put(CacheEntry.VALUE, value);
        values.put(CacheEntry.LAST_UPDATE, System.currentTimeMillis());
        // CONFLICT_REPLACE makes a second put with the same key overwrite the earlier row instead
        // of failing, so each key holds only its latest value and timestamp.
        db.getWritableDatabase().insertWithOnConflict(CacheEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> void put(String key, T data) {
        // Serialized with the shared Gson from AppComponents, so AppComponents.getInstance must
        // have run first; callers parse the JSON string that getValue hands back.
        String json = AppComponents.getGson().toJson(data);
        insert(key, json);
    }

    public Observable<CacheEntry> get(String key) {
        // The key is hashed the same way as in insert, so a lookup for "user" searches the
        // 32-character digest of "user", not the word itself.
        String md5 = md5Key(key);
        String query = String.format("select * from %s where %s = ?", CacheEntry.TABLE_NAME, CacheEntry.KEY);
        // The query runs when get is called, not when the returned Observable is subscribed.
        Cursor cursor = db.getReadableDatabase().rawQuery(query, new String[] {md5});
        if (cursor.moveToFirst()) {
            CacheEntry table = readEntry(cursor);
            cursor.close();
            return Observable.just(table);
        }
        cursor.close();
        // A missing key still emits one item, null, so subscribers receive a value instead of an
        // empty stream.
        return Observable.just(null);
    }

    public Observable<String> getValue(final String key, final boolean includeValue) {
        return get(key)
                .defaultIfEmpty(null)//这一步肯定返回值(如果get不发出,会导致下面的rxjava乱套)
                .lift(new Observable.Operator<String, CacheEntry>() {
                    @Override
                    public Subscriber<? super CacheEntry> call(final Subscriber<? super String> downstream) {
                        return new Subscriber<CacheEntry>() {
                            @Override
                            public void onNext(CacheEntry entry) {
                                onEntry(entry);
                            }

                            @Override
                            public void onCompleted() {
                                downstream.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                downstream.onError(e);
                            }

                            // With includeValue false the stored value is never passed on, even
                            // when a row exists; only null is emitted.
                            public void onEntry(CacheEntry entry) {
                                if (entry != null && includeValue) {
                                    downstream.onNext(entry.value);
                                } else {
                                    downstream.onNext(null);
                                }
                            }
                        };
                    }
                });
    }


    private String md5Key(String message) {
        Buffer buffer = new Buffer();
        // getBytes uses the platform default charset, so equal keys hash alike only while that
        // charset stays the same.
        buffer.write(message.getBytes());
        return buffer.md5().hex();
    }

    private <T> CacheEntry readEntry(Cursor cursor) {
        CacheEntry table = new CacheEntry();
        table.key = cursor.getString(cursor.getColumnIndex(CacheEntry.KEY));
        table.lastUpdate = cursor.getLong(cursor.getColumnIndex(CacheEntry.LAST_UPDATE));
        table.value = cursor.getString(cursor.getColumnIndex(CacheEntry.VALUE));
        return table;
    }

    private static class CacheEntry implements BaseColumns {
        static final String TABLE_NAME = "cache";
        static final String KEY = "key";
        static final String VALUE = "value";
        static final String LAST_UPDATE = "last_update";

        String key;
        String value;
        Long lastUpdate;
    }
}

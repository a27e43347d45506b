/*
 * Keeps boolean flags in an in-memory LRU cache and mirrors the whole cache, as one JSON map, into
 * the private SharedPreferences file memoryKV under the key kvMap. The constructor reloads that
 * map into the cache before the store is handed out, and each setBoolean writes the full snapshot
 * back with apply. Instances come only from Builder.build, which sets the cache limit.
 */
package com.ralbelio.www.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.Observable;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class MemoryStore {
    private final MemoryLruCache cache;
    private final SharedPreferences prefs;
    /**
     * Declared as String to Boolean so the saved JSON reads back as Boolean values, which
     * getBoolean then casts without checking.
     */
    private Type mapType = new TypeToken<LinkedHashMap<String, Boolean>>() {
    }.getType();
    private SharedPreferences.Editor editor;

    private MemoryStore(Context context, int size) {
        cache = new MemoryLruCache(size);
        prefs = context.getSharedPreferences("memoryKV", Context.MODE_PRIVATE);
        //读取prefs,解析成linkedhashmap ,然后放入到cache
        Observable<Boolean> observable = Observable.just(0).map(integer -> {
            String strMap = prefs.getString("kvMap", null);
            if (strMap != null) {
                LinkedHashMap<String, Object> map = new Gson().fromJson(strMap, mapType);
                // Keys are replayed in saved order; snapshot lists entries from least to most
                // recently used, so this rebuilds the same eviction order.
                for (String key : map.keySet()) {
                    cache.put(key, map.get(key));
                }
            }
            return true;
        });
        // The load finishes before the store is returned, on the main looper too, so no read or
        // set comes before it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //主线程
            observable
                    .subscribe(b -> {
                    }, Throwable::printStackTrace);
        } else {
            observable.subscribe(b -> {
            }, Throwable::printStackTrace);
        }
    }

    public void setBoolean(String key, boolean value) {
        cache.put(key, value);
        persist();
    }

    public boolean getBoolean(String key) {
        Object value = cache.get(key);
        // A key never set, or already evicted, gives false, just like a stored false.
        return value != null && (boolean) value;
    }

    /**
     * Every call rewrites the whole cache.snapshot() as one JSON string, not just the changed
     * key.
     */
    private void persist() {
        Gson gson = new Gson();
        String strMap = gson.toJson(cache.snapshot(), mapType);
        if (editor == null) {
            // Created on first persist and reused by every later call.
            editor = prefs.edit();
        }
        editor.putString("kvMap", strMap);
        editor.apply();
    }

    public static class Builder {
        /**
         * With sizeOf counting 2 per Boolean, the default 5,242,880 holds about 2,621,440 flags
         * before the least recently used ones are evicted.
         */
        private static final int DEFAULT_SIZE = 5 * 1024 * 1024;
        private int size = DEFAULT_SIZE;

        public Builder() {
        }

        public void setSize(int size) {
            // Takes effect only if called before build, because the store reads the size once in
            // its constructor.
            this.size = size;
        }

        public MemoryStore build(Context context) {
            return new MemoryStore(context, size);
        }
    }

    private static class MemoryLruCache extends LruCache<String, Object> {
        public MemoryLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Estimates use the same units as maxSize: Integer 8, String two per char ("abc" = 6),
         * Boolean 2. Any other type falls back to super.sizeOf.
         */
        @Override
        protected int sizeOf(String key, Object value) {
            if (value instanceof Integer) {
                return 8;
            }
            if (value instanceof String) {
                return ((String) value).length() * 2;
            }
            if (value instanceof Boolean) {
                return 2;
            }
            return super.sizeOf(key, value);
        }
    }

}

package com.ralbelio.www.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirs {
    private static String cacheDirPath;

    /**
     * Returned paths always end with "/", so callers can append a file name directly. Only the
     * external-storage path is reused from the cache. The internal path is recomputed on every
     * unmounted call.
     */
    public static String getCacheDirPath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (cacheDirPath != null) {
                return cacheDirPath;
            } else {
                File cacheDir = context.getExternalCacheDir();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                cacheDirPath = cacheDir.getPath() + "/";
                return cacheDirPath;
            }
        } else {
            return context.getCacheDir() + "/";
        }
    }

    public static java.io.File getCacheFile(Context context, String fileName) {
        // The resulting path is the cache directory plus fileName, with no separator added. A name
        // ending in "/" is made as a folder; for any other name only its folder is made.
        java.io.File file = new java.io.File(getCacheDirPath(context) + fileName);
        if (!file.exists()) {
            (fileName.endsWith("/") ? file : file.getParentFile()).mkdirs();
        }
        return file;
    }
}

/*
 * Stores text under string keys, one UTF-8 file per key, in an "ACache" folder of the app cache
 * directory. get hands out one instance per folder path. put and getAsString are synchronized on
 * that instance, so calls that go through the same folder never interleave.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文本缓存 (the drafts of the send screens): one file per key under the app's cache folder
 * "ACache", kept across restarts.
 */
public class ACache {
    /**
     * Keyed by absolute path, so every Context that maps to the same folder shares one object and
     * its lock.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public synchronized void put(String key, String value) {
        // The file name is the key's hashCode in decimal, so key "a" is stored in file "97".
        // Opening the stream truncates the file, so put replaces any earlier value.
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        FileOutputStream out = null;
        try {
            // Recreated here in case the cache directory was cleared after construction.
            cacheDir.mkdirs();
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            // Failures are logged and swallowed, so the caller sees no error and the value may be
            // missing.
            LogUtil.e("ACache", "put " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    /** The text kept under key, or null if none. */
    public synchronized String getAsString(String key) {
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length. read may return fewer bytes, so the loop
            // runs until the buffer is full or the stream ends, and only the n bytes actually read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            LogUtil.e("ACache", "get " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close errors are ignored so that they never replace a result or an earlier exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

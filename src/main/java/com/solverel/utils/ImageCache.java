/*
 * Keeps one process-wide map from URL to bitmap. A lookup checks the map under a lock, downloads
 * and decodes outside the lock, and stores only successes, so a failed URL is tried again on the
 * next call.
 */
package com.solverel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solverel.logger.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Campaign images by URL, each downloaded once and then kept in memory.
 */
public class ImageCache {

    /**
     * Created lazily. getInstance is synchronized, so every thread gets the same instance.
     */
    private static ImageCache instance;
    /**
     * Guarded by its own lock, and holds successful loads only.
     */
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Downloads on the calling thread, so call it off the main thread. Null when the image can't
     * be had.
     */
    public Bitmap getBitmap(String url) {
        synchronized (bitmaps) {
            if (bitmaps.containsKey(url)) {
                return bitmaps.get(url);
            }
        }
        // The lock is not held while downloading, so loads of other URLs don't wait. Two threads
        // asking for the same new URL can both download it, and the later put replaces the earlier
        // one.
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.warn("SolveRel", "Image " + url + " can't be loaded: " + e);
        }
        // A failed image isn't stored. For example, a URL the server doesn't have is requested
        // again on every banner load.
        if (bitmap != null) {
            synchronized (bitmaps) {
                bitmaps.put(url, bitmap);
            }
        }
        return bitmap;
    }
}

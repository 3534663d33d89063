/*
 * Reads an asset file, or any stream, fully into a UTF-8 string. Asset failures become null, while
 * stream errors go to the caller.
 */
package com.solverel.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Returns the text of the asset name.extension, or null when it can't be read.
     */
    public static String readAssetsFile(Context context, String name, String extension) {
        // For example, name "a" and extension "b" open the asset "a.b".
        try (InputStream in = context.getAssets().open(name + "." + extension)) {
            return readText(in);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset, gives null instead of an exception.
            return null;
        }
    }

    public static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads until the end of the stream without closing it, so the caller keeps ownership of
        // the stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding happens once at the end, so a multi-byte character split across two buffer
        // reads stays intact.
        return out.toString("UTF-8");
    }
}

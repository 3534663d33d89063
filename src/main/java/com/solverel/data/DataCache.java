/*
 * Wraps three private preference files, each named "WAMS_" plus a suffix. For example, "fire_rate"
 * becomes "WAMS_fire_rate". Writes use apply, which updates memory at once and writes to disk
 * later, so a read straight after a set already sees the new value.
 */
package com.solverel.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of WAMS: the stored configuration, the fire-rate counters per action and the
 * campaigns whose interstitial was shown, each in a file of its own.
 */
public class DataCache {

    private static final String WAMS_DATA = "wams_data";

    private static SharedPreferences preferences(Context context, String name) {
        return context.getSharedPreferences("WAMS_" + name, Context.MODE_PRIVATE);
    }

    public static String getWAMSData(Context context) {
        // Returns null until a configuration has been stored at least once.
        return preferences(context, "data").getString(WAMS_DATA, null);
    }

    public static void setWAMSData(Context context, String json) {
        preferences(context, "data").edit().putString(WAMS_DATA, json).apply();
    }

    public static int getFireRate(Context context, String actionId) {
        // Keys are action ids. An action never stored reads as 0.
        return preferences(context, "fire_rate").getInt(actionId, 0);
    }

    public static void setFireRate(Context context, String actionId, int fireRate) {
        preferences(context, "fire_rate").edit().putInt(actionId, fireRate).apply();
    }

    public static void deleteFireRate(Context context) {
        // Clears the counters of every action at once. There is no per-action delete.
        preferences(context, "fire_rate").edit().clear().apply();
    }

    public static boolean isCampaignShown(Context context, String uniqueId) {
        // Keys are manager unique ids. Returns false until setCampaignShown is called for that id,
        // and false again after deleteCampaignData.
        return preferences(context, "campaigns").getBoolean(uniqueId, false);
    }

    public static void setCampaignShown(Context context, String uniqueId) {
        preferences(context, "campaigns").edit().putBoolean(uniqueId, true).apply();
    }

    public static void deleteCampaignData(Context context) {
        preferences(context, "campaigns").edit().clear().apply();
    }
}

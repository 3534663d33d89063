/*
 * Runs on the IntentService worker thread. It tries one GET, and only a complete read replaces the
 * stored configuration. The download's outcome doesn't matter for what follows: WAMS always gets
 * its configuration read and ad loading started on the main thread afterwards.
 */
package com.solverel.networking;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solverel.R;
import com.solverel.WAMS;
import com.solverel.data.DataCache;
import com.solverel.logger.Logger;
import com.solverel.utils.AssetUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the ad configuration from R.string.wams_url and stores it, then hands WAMS the
 * configuration it has: the one just stored, an earlier one, or the bundled default.
 */
public class NetworkService extends IntentService {

    public NetworkService() {
        super("NetworkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.wams_url)).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // The stored configuration changes only once the whole body has been read, so a
                // failed read leaves the earlier one in place.
                DataCache.setWAMSData(this, AssetUtils.readText(in));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Every failure, including a malformed URL or an error status, is only logged, so the
            // loading below still runs.
            Logger.warn("SolveRel", "The ad configuration can't be downloaded: " + e);
        }
        // Posted to the main looper because WAMS starts managers that create views and call ad
        // SDKs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WAMS wams = WAMS.getInstance();
                ResponseApplicationAds appAds = wams.getLocalWAMS();
                // With no configuration at all, both calls receive null.
                wams.startAdLoading(appAds != null ? appAds.getActions() : null);
                wams.loadingAppStartAdd(appAds != null ? appAds.getStartAction() : null);
            }
        });
    }
}

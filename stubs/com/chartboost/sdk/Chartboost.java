// Stand-in for the ChartBoost ad network SDK (not the SDK itself): only the members WAMS's manager
// calls. It loads at once, shows nothing of its own, answers back-presses while one of its
// interstitials is displayed, and forgets what it cached on onDestroy.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class Chartboost {

    private static final HashSet<String> cached = new HashSet<>();
    private static ChartboostDelegate delegate;
    private static String appId, appSignature, displayed;

    public static void startWithAppId(Context context, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /** Answers the delegate on the main thread, as a load from the network would. */
    public static void cacheInterstitial(final String location) {
        final ChartboostDelegate answer = delegate;
        final boolean started = appId != null && appSignature != null;
        // Any location caches once startWithAppId has run, with no network request, whereas the
        // real SDK fetches ads and can fail for other reasons.
        if (started) {
            cached.add(location);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    return;
                }
                if (started) {
                    answer.didCacheInterstitial(location);
                } else {
                    answer.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        // The real SDK opens a full-screen ad here; this only records the location and calls the
        // delegate.
        if (cached.remove(location)) {
            displayed = location;
            if (delegate != null) {
                delegate.didDisplayInterstitial(location);
            }
        }
    }

    /** True when a displayed interstitial was closed. */
    public static boolean onBackPressed() {
        String location = displayed;
        displayed = null;
        if (location != null && delegate != null) {
            delegate.didDismissInterstitial(location);
        }
        return location != null;
    }

    // The stand-in has no screen of its own, so the host's start, resume, pause and stop need no
    // work.
    public static void onStart(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void onDestroy(Context context) {
        cached.clear();
        displayed = null;
    }
}

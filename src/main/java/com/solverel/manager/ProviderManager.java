/*
 * Gives every ad network one shape. A manager is built for one provider, action and ad position,
 * and may carry a callback for the app-start result. The start result is reported at most once. A
 * failure is counted in WAMS's static start state, which decides whether the next start provider
 * is loaded or everyone is told that all failed. Lifecycle hooks default to doing nothing.
 */
package com.solverel.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.solverel.WAMS;
import com.solverel.interfaces.BannerListener;
import com.solverel.interfaces.StartAppCallback;
import com.solverel.interfaces.WAMSInterstitialListener;
import com.solverel.model.Provider;

/**
 * Base of the managers, one per ad network. What a network doesn't support answers "not
 * supported": not ready, no ad, and a banner error so that WAMS tries the next provider.
 */
public abstract class ProviderManager {

    /**
     * Read by subclasses for ids, keys and campaign data.
     */
    protected final Provider provider;
    /**
     * The action this manager serves, used in every report it makes.
     */
    protected final int actionId;
    /**
     * The ad position given to getProviderManager.
     */
    private final int adType;
    /**
     * Null for managers outside the start action. It is also cleared after the first report.
     */
    private StartAppCallback startAppCallback;

    protected ProviderManager(Provider provider, int actionId, int adType, StartAppCallback startAppCallback) {
        this.provider = provider;
        this.actionId = actionId;
        this.adType = adType;
        this.startAppCallback = startAppCallback;
    }

    public int getAdType() {
        return adType;
    }

    public String getUniqueId() {
        // Position -1 is always used, so the id ignores ad position. For example, a campaign named
        // "campaign" with id "a" gets "campaign_a_-1", and its shown mark is shared by every
        // action using it.
        return provider.getUniqueId(-1);
    }

    /**
     * Reports the app-start load once. A failed start provider hands on to the next one of the
     * start action; the last one tells both start listeners that all failed.
     */
    protected void onStartAppLoaded(boolean isLoaded) {
        // Taking and clearing the callback makes any second report a no-op.
        StartAppCallback callback = startAppCallback;
        startAppCallback = null;
        if (callback == null) {
            return;
        }
        if (isLoaded) {
            callback.onStartAppReady(Integer.toString(actionId), true);
        } else if (++WAMS.counter_of_failed_providers < WAMS.providers_size_start_action) {
            WAMS.global_provider_index++;
            WAMS.LoadProvider();
        } else {
            // The callback hears false, and the app's start listener, if set, hears
            // onAppStartAllFailed.
            callback.onStartAppReady(Integer.toString(actionId), false);
            if (WAMS.listener_onStart != null) {
                WAMS.listener_onStart.onAppStartAllFailed();
            }
        }
    }

    public void reload(Context context) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy(Context context, boolean isFinishAllComponents) {
    }

    public boolean onBack() {
        // False lets the activity handle the back press itself.
        return false;
    }

    public boolean isInterstitialReadyForAction(int actionId) {
        return false;
    }

    public void showInterstitial(Context context, int actionId, WAMSInterstitialListener listener, int adPosition) {
    }

    public boolean isNativeAdReady(int actionId) {
        return false;
    }

    public Object getNativeAd(int actionId) {
        return null;
    }

    public void addBanner(Context context, ViewGroup viewGroup, BannerListener listener, int providerIndex) {
        // Networks without banners answer with an error, so WAMS moves on to the next provider.
        listener.onError(providerIndex, Integer.toString(actionId));
    }
}

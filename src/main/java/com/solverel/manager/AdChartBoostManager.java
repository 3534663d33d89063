/*
 * Drives the ChartBoost SDK through static calls on one location. This means every ChartBoost
 * manager shares the same cached interstitial and the same single delegate. The constructor starts
 * the SDK and begins caching. The first cache success or failure becomes this manager's app-start
 * result, and later cache events are ignored because that callback is cleared after one report.
 * The activity lifecycle and back press are forwarded to the SDK.
 */
package com.solverel.manager;

import android.content.Context;

import com.chartboost.sdk.CBError;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.solverel.WAMS;
import com.solverel.interfaces.StartAppCallback;
import com.solverel.interfaces.WAMSInterstitialListener;
import com.solverel.model.Provider;

/**
 * ChartBoost interstitials (ad positions 2 and 4) and the app-start ad. The provider's id and key
 * are ChartBoost's app id and app signature.
 */
public class AdChartBoostManager extends ProviderManager {

    /**
     * Every call uses this one location, so readiness and shows are shared across actions.
     */
    private static final String LOCATION = "Default";
    /**
     * The listener of the latest showInterstitial call. A dismiss before any show notifies no one.
     */
    private WAMSInterstitialListener listener;

    // ChartBoost has one delegate: a manager sets its own before each call whose answer it awaits.
    private final ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public void didCacheInterstitial(String location) {
            // Only the first report counts as the start result. Later caches, such as the one
            // started after a display, do nothing.
            onStartAppLoaded(true);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            // A failed cache passes the start action on to its next provider.
            onStartAppLoaded(false);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            // The next interstitial is cached while this one shows.
            Chartboost.cacheInterstitial(location);
        }

        @Override
        public void didDismissInterstitial(String location) {
            if (listener != null) {
                // Reports this manager's own actionId, not the one given to showInterstitial.
                listener.onInterstitialClosed(actionId);
            }
        }
    };

    public AdChartBoostManager(Provider provider, int actionId, int adType, StartAppCallback startAppCallback) {
        super(provider, actionId, adType, startAppCallback);
        // The provider's id and key start the SDK. reload then sets the delegate and starts the
        // first cache.
        Chartboost.startWithAppId(WAMS.getInstance().getContext(), provider.getId(), provider.getKey());
        reload(WAMS.getInstance().getContext());
    }

    @Override
    public void reload(Context context) {
        // The delegate is set before caching, so the cache outcome reaches this manager rather
        // than one set earlier.
        Chartboost.setDelegate(delegate);
        Chartboost.cacheInterstitial(LOCATION);
    }

    @Override
    public boolean isInterstitialReadyForAction(int actionId) {
        // True whenever the shared location holds an ad, whatever the action.
        return Chartboost.hasInterstitial(LOCATION);
    }

    @Override
    public void showInterstitial(Context context, int actionId, WAMSInterstitialListener listener, int adPosition) {
        // Stored and made the delegate before the show, so the dismiss callback finds this
        // listener.
        this.listener = listener;
        Chartboost.setDelegate(delegate);
        Chartboost.showInterstitial(LOCATION);
    }

    @Override
    public boolean onBack() {
        // Passes on the SDK's answer, which is true when it used the back press.
        return Chartboost.onBackPressed();
    }

    @Override
    public void onStart() {
        // Lifecycle calls use the WAMS context, while onDestroy uses the context it is given.
        Chartboost.onStart(WAMS.getInstance().getContext());
    }

    @Override
    public void onResume() {
        Chartboost.onResume(WAMS.getInstance().getContext());
    }

    @Override
    public void onPause() {
        Chartboost.onPause(WAMS.getInstance().getContext());
    }

    @Override
    public void onStop() {
        Chartboost.onStop(WAMS.getInstance().getContext());
    }

    @Override
    public void onDestroy(Context context, boolean isFinishAllComponents) {
        Chartboost.onDestroy(context);
    }
}

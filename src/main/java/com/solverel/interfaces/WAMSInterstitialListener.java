/*
 * App-side interstitial events. The loaded start ad arrives with its manager, so it can be shown.
 */
package com.solverel.interfaces;

import com.solverel.manager.ProviderManager;

public interface WAMSInterstitialListener {

    void onAppStartLoaded(int actionId, ProviderManager pm);

    void onAppStartAllFailed();

    /**
     * Called by the manager when the interstitial it showed is closed.
     */
    void onInterstitialClosed(int actionId);
}

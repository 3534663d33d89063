// Stand-in for the ChartBoost ad network SDK's delegate (not the SDK itself).
package com.chartboost.sdk;

/**
 * The real delegate also has callbacks for clicks and other ad types.
 */
public abstract class ChartboostDelegate {

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }
}

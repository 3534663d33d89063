/*
 * Loads one native ad as soon as the manager is created and serves that same object on every
 * request. Readiness is read straight from the ad each time.
 */
package com.solverel.manager;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.solverel.WAMS;
import com.solverel.interfaces.StartAppCallback;
import com.solverel.model.Provider;

/**
 * Facebook Audience Network native ads (ad position 3); the provider's id is the placement id.
 */
public class AdFacebookManager extends ProviderManager {

    private final NativeAd nativeAd;

    public AdFacebookManager(Provider provider, int actionId, int adType, StartAppCallback startAppCallback) {
        super(provider, actionId, adType, startAppCallback);
        nativeAd = new NativeAd(WAMS.getInstance().getContext(), provider.getId());
        // The load starts here, with no listener attached. isNativeAdReady polls the result.
        nativeAd.loadAd();
    }

    @Override
    public boolean isNativeAdReady(int actionId) {
        return nativeAd.isAdLoaded();
    }

    @Override
    public Object getNativeAd(int actionId) {
        // Returned whether loaded or not. isNativeAdReady tells which.
        return nativeAd;
    }

    @Override
    public void onDestroy(Context context, boolean isFinishAllComponents) {
        // After destroy this manager's ad should not be served again.
        nativeAd.destroy();
    }
}

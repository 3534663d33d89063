/*
 * WAMS learns through this whether the provider at providerIndex filled an action's banner.
 */
package com.solverel.interfaces;

public interface BannerListener {

    void onLoaded(int providerIndex, String actionID);

    void onError(int providerIndex, String actionID);
}

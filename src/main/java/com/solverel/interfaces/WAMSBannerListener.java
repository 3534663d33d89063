/*
 * Tells the app which action now has a banner ready.
 */
package com.solverel.interfaces;

public interface WAMSBannerListener {

    void onWAMSBannerReady(String actionID);
}

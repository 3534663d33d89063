/*
 * Tells the app which action's native ad can be fetched.
 */
package com.solverel.interfaces;

public interface WAMSNativeListener {

    void onWAMSNativeReady(String actionID);
}

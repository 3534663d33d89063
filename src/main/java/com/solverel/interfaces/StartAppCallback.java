/*
 * Receives the start action's id and whether its app-start ad loaded.
 */
package com.solverel.interfaces;

public interface StartAppCallback {

    void onStartAppReady(String actionId, boolean isReady);
}

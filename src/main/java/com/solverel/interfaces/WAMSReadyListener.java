/*
 * Called once WAMS has a configuration. The example requests the start ad only when isReady is
 * true.
 */
package com.solverel.interfaces;

public interface WAMSReadyListener {

    void onAppStartReady(boolean isReady);
}

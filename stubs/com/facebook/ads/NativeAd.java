// Stand-in for Facebook Audience Network's native ad (not the SDK itself): only the members WAMS's
// manager calls. An ad with a placement id loads at once; destroy forgets it.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {

    private final String placementId;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * The real loadAd fetches over the network, asynchronously.
     */
    public void loadAd() {
        loaded = placementId != null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
    }
}

/*
 * Adds the campaign's image and URL to a provider entry, and always builds a campaign manager
 * whatever the entry's name.
 */
package com.solverel.model;

import com.solverel.interfaces.StartAppCallback;
import com.solverel.manager.AdCampaignManager;
import com.solverel.manager.ProviderManager;

import org.json.JSONObject;

/**
 * A house campaign: the app maker's own ad, an image that opens a target URL.
 */
public class CampaignData extends Provider {

    private final String image;
    private final String url;

    public CampaignData(JSONObject json) {
        super(json);
        // optString without a fallback gives "" when the key is missing.
        image = json.optString("image");
        url = json.optString("url");
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public ProviderManager getProviderManager(int actionId, int adPosition, StartAppCallback callback) {
        // The ad position becomes the manager's adType. Position 1 turns it into a banner that
        // loads only on addBanner, while any other position loads at once.
        return new AdCampaignManager(this, actionId, adPosition, callback);
    }
}

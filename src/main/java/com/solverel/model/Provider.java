/*
 * Reads a provider entry and maps its network name to a manager. The name and id also form the key
 * that lets one manager serve a provider shared by several actions.
 */
package com.solverel.model;

import com.solverel.interfaces.StartAppCallback;
import com.solverel.manager.AdChartBoostManager;
import com.solverel.manager.AdFacebookManager;
import com.solverel.manager.ProviderManager;

import org.json.JSONObject;

/**
 * A provider entry of an action: its ad network's name, its id there and, where the network asks
 * for one, a key.
 */
public class Provider {

    private final String name;
    private final String id;
    private final String key;

    public Provider(JSONObject json) {
        name = json.optString("name");
        // id and key become null when absent, while name becomes "".
        id = json.optString("id", null);
        key = json.optString("key", null);
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null when the provider has no id; otherwise the same text for the same provider and ad
     * position, so that one manager serves a provider shared by several actions.
     */
    public String getUniqueId(int adPosition) {
        // For example, name "facebook", id "n1" and position 3 give "facebook_n1_3".
        return id == null ? null : name + "_" + id + "_" + adPosition;
    }

    public ProviderManager getProviderManager(int actionId, int adPosition) {
        // Builds a manager with no start callback, as used for actions other than the start
        // action.
        return getProviderManager(actionId, adPosition, null);
    }

    /**
     * A manager of this provider's network, or null for a network WAMS doesn't know.
     */
    public ProviderManager getProviderManager(int actionId, int adPosition, StartAppCallback callback) {
        // Name matching is exact and case-sensitive, so "ChartBoost" gets null.
        if ("chartboost".equals(name)) {
            return new AdChartBoostManager(this, actionId, adPosition, callback);
        } else if ("facebook".equals(name)) {
            return new AdFacebookManager(this, actionId, adPosition, callback);
        }
        return null;
    }
}

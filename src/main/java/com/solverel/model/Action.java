/*
 * Parses one action entry. It picks the campaign type or the plain provider type for each provider
 * by its name, and keeps the providers in the order the JSON lists them.
 */
package com.solverel.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An ad action of the configuration: where an ad shows (its ad position), how often (its fire
 * rate) and the providers to try, in order.
 */
public class Action {

    private final int actionID;
    private final String actionName;
    private final int actionAdPosition;
    private final int fireRate;
    private final ArrayList<Provider> providers = new ArrayList<>();
    /**
     * Not read from JSON. It starts at 0 and changes only through setCampaignCounter.
     */
    private int campaignCounter;

    public Action(JSONObject json) throws JSONException {
        // actionID, actionName and actionAdPosition are required, and getInt or getString throws
        // JSONException when one is missing. fireRate defaults to 0, and a missing providers array
        // leaves the list empty.
        actionID = json.getInt("actionID");
        actionName = json.getString("actionName");
        actionAdPosition = json.getInt("actionAdPosition");
        fireRate = json.optInt("fireRate", 0);
        JSONArray array = json.optJSONArray("providers");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject provider = array.getJSONObject(i);
            // An entry named "campaign" also reads image and url. Every other name becomes a plain
            // Provider, even one no manager handles.
            providers.add("campaign".equals(provider.optString("name")) ? new CampaignData(provider) : new Provider(provider));
        }
    }

    public int getActionID() {
        return actionID;
    }

    public String getActionName() {
        return actionName;
    }

    public int getActionAdPosition() {
        return actionAdPosition;
    }

    public int getFireRate() {
        return fireRate;
    }

    public ArrayList<Provider> getProviders() {
        // The live list, not a copy, so changes to it change the action.
        return providers;
    }

    public int getCampaignCounter() {
        return campaignCounter;
    }

    public void setCampaignCounter(int campaignCounter) {
        this.campaignCounter = campaignCounter;
    }
}

/*
 * Turns the configuration JSON into Action objects and picks out the start action by name.
 */
package com.solverel.networking;

import android.content.Context;

import com.solverel.model.Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad configuration: its actions, in the order given, and the start action (named "Start").
 */
public class ResponseApplicationAds {

    private final ArrayList<Action> actions = new ArrayList<>();
    /**
     * Stays null when no action is named Start.
     */
    private Action startAction;

    public ResponseApplicationAds(Context context, JSONObject json) throws JSONException {
        // "actions" is required, and any action that fails to parse makes the whole configuration
        // throw.
        JSONArray array = json.getJSONArray("actions");
        for (int i = 0; i < array.length(); i++) {
            Action action = new Action(array.getJSONObject(i));
            // Matching ignores case. If several actions are named Start, the last one wins, and
            // the start action also stays in the list.
            if (action.getActionName().equalsIgnoreCase("Start")) {
                startAction = action;
            }
            actions.add(action);
        }
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public Action getStartAction() {
        return startAction;
    }
}

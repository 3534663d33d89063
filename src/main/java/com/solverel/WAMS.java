/*
 * Coordinates ads for the host app through one shared WAMS instance: it starts ad configuration
 * loading, builds a ProviderManager for each provider of each action, and serves banners,
 * interstitials and native ads on request by action id. init starts NetworkService while no
 * actions are held; startAdLoading is then given the action list and fills hashProviders. Each
 * request finds the action by id, applies the fire-rate throttle kept in DataCache, and looks
 * through the managers in provider order for one with an ad ready. The app-start interstitial uses
 * separate static state (actionOnStart, globalProviders, firstActionProviders), set by
 * loadingAppStartAdd and read by LoadProvider and loadInterstitialAtStart. Activity lifecycle
 * calls from the host are forwarded to every manager in hashProviders.
 */
package com.solverel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.solverel.data.DataCache;
import com.solverel.interfaces.BannerListener;
import com.solverel.interfaces.StartAppCallback;
import com.solverel.interfaces.WAMSBannerListener;
import com.solverel.interfaces.WAMSInterstitialListener;
import com.solverel.interfaces.WAMSNativeListener;
import com.solverel.interfaces.WAMSReadyListener;
import com.solverel.logger.Logger;
import com.solverel.manager.AdChartBoostManager;
import com.solverel.manager.ProviderManager;
import com.solverel.model.Action;
import com.solverel.model.CampaignData;
import com.solverel.model.Provider;
import com.solverel.networking.NetworkService;
import com.solverel.networking.ResponseApplicationAds;
import com.solverel.utils.AssetUtils;
import com.solverel.utils.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public constructor can build more instances, but all of them share the static fields, and
 * getLocalWAMS always reads through the instance returned by getInstance.
 */
public class WAMS {

    /**
     * Key for each manager is either the provider's unique id for the action's ad position or, for
     * banners, the simple class name of the context followed by the provider's unique id for
     * position -1. A put replaces any manager already stored under the same key.
     */
    public HashMap<String, ProviderManager> hashProviders;
    /**
     * Holds managers for the app-start action only, keyed by provider unique id. It is separate
     * from hashProviders, so the clear in startAdLoading does not drop them; startLoadingFirstAd
     * clears it on every run.
     */
    public static HashMap<String, ProviderManager> firstActionProviders = new HashMap<>();
    /**
     * Index into globalProviders that LoadProvider reads; startLoadingFirstAd sets it to 0.
     */
    public static int global_provider_index;
    public static int providers_size_start_action = 0;
    static ArrayList<Provider> globalProviders;
    /**
     * Reset to 0 by startLoadingFirstAd; no code in this class changes it otherwise.
     */
    public static int counter_of_failed_providers = 0;
    /**
     * Latches to true once start-ad readiness has been reported, so the ready listener gets
     * onAppStartReady from a manager callback at most once per startLoadingFirstAd run. It also
     * stops LoadProvider from adding further managers.
     */
    public static boolean StartAppAlreadyReady = false;
    /**
     * Start action in use. LoadProvider and showInterstitialAtStart read it without a null check,
     * so startLoadingFirstAd must have run first.
     */
    private static Action actionOnStart;
    public static WAMSInterstitialListener listener_onStart;
    private WAMSNativeListener nativeListener;
    private WAMSBannerListener bannerListener;
    /**
     * Static, although init assigns it through this, so every instance shares the last listener
     * passed to init; the static LoadProvider callback reads it.
     */
    private static WAMSReadyListener wamsReadyListener;
    /**
     * Null or empty means init will wipe cached state and start NetworkService again.
     */
    private ArrayList<Action> actions;
    private ArrayList<Action> all_actions;
    private Context context;
    /**
     * Starts at -1; this class only stores and returns it.
     */
    private int previousStatus = -1;
    /**
     * showInterstitialOnce starts true and is cleared by the first showInterstitialOnce call
     * whatever that call's outcome; showLog starts false.
     */
    private boolean showLog, showInterstitialOnce = true;
    private static WAMS singletonInstance;

    public WAMS() {
        hashProviders = new HashMap<>();
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static WAMS getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new WAMS();
        }
        return singletonInstance;
    }

    public void init(Context context, WAMSReadyListener wamsReadyListener, WAMSInterstitialListener startInterListener) {
        this.context = context;
        this.wamsReadyListener = wamsReadyListener;
        listener_onStart = startInterListener;
        // The returned cache is not kept; only the call with the application context is needed
        // here.
        ImageCache.getInstance(context.getApplicationContext());
        // The reset and fetch run only while no actions are held, so repeated init calls after
        // startAdLoading just replace the context and listeners. finish empties actions, which
        // lets the next init fetch again.
        if (actions == null || actions.size() <= 0) {
            // Fire-rate counters and campaign data are wiped before a fresh fetch, so old
            // throttling counts do not carry over.
            DataCache.deleteFireRate(context);
            DataCache.deleteCampaignData(context);
            Intent intent = new Intent(this.context, NetworkService.class);
            this.context.startService(intent);
            Logger.warn("SolveRel", context.getString(R.string.log_init));
        }
    }

    public void reinit() {
        // Does nothing until init has stored a context and a ready listener. It then repeats init
        // with the stored values, which refetches only if actions are empty.
        if (context != null && wamsReadyListener != null) {
            init(context, wamsReadyListener, listener_onStart);
        }
    }

    public void reloadAd(String key) {
        // The key must match the hashProviders form, so a banner key needs the context class-name
        // prefix. Unknown keys are ignored, and an exception from reload is printed, not thrown.
        try {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                pm.reload(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        // Visits managers in HashMap order, which is unspecified; the start-action managers in
        // firstActionProviders are not included. The same holds for onPause, onStart and onStop.
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                pm.onResume();
            }
        }
    }

    public void onPause() {
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                pm.onPause();
            }
        }
    }

    public void onStart() {
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                pm.onStart();
            }
        }
    }

    public void onStop() {
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                pm.onStop();
            }
        }
    }

    public void onDestroy(Context context) {
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                // Banner managers (ad type 1) belong to a screen. Only a banner manager whose key
                // equals the context's simple class name followed by pm.getUniqueId(), the form
                // getBanner uses, is destroyed, so banners of other screens survive. Every
                // non-banner manager is destroyed.
                if (pm.getAdType() == 1) {
                    // A null context gives an empty prefix, which matches only banner keys that
                    // were also built with a null context.
                    String uniqueId = (context != null ? context.getClass().getSimpleName() : "") + pm.getUniqueId();
                    if (uniqueId.equals(key)) {
                        pm.onDestroy(context, true);
                    }
                } else {
                    pm.onDestroy(context, true);
                }
            }
        }
    }

    /**
     * Unlike the public overload, this destroys every manager, including banners of all screens,
     * and passes the flag through.
     */
    private void onDestroy(Context context, boolean isFinishAllComponents) {
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null) {
                pm.onDestroy(context, isFinishAllComponents);
            }
        }
    }

    public void finish() {
        // Destroys every manager with isFinishAllComponents false, then empties actions and
        // hashProviders. Afterwards the request methods log that there are no actions, and init
        // fetches again. The static start-ad state is left unchanged.
        onDestroy(context, false);
        if (actions != null) {
            actions.clear();
        }
        if (hashProviders != null) {
            hashProviders.clear();
        }
    }

    public boolean onBack() {
        boolean onBack = false;
        // Asks only the first AdChartBoostManager met in HashMap iteration and returns its answer;
        // returns false when none is stored.
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            if (pm != null && pm instanceof AdChartBoostManager) {
                Logger.info("SolveRel", "onBack");
                onBack = pm.onBack();
                break;
            }
        }
        return onBack;
    }

    public void addProviderManager(ProviderManager pm, String uniqueId) {
        // Replaces any manager already stored under uniqueId.
        hashProviders.put(uniqueId, pm);
    }

    public static void addFirstActionProviderManager(ProviderManager pm, String uniqueId) {
        firstActionProviders.put(uniqueId, pm);
    }

    public void startAdLoading(ArrayList<Action> actions) {
        this.actions = actions;
        // The list is stored even when it is null or empty; in that case the method only logs, and
        // existing managers are kept.
        if (this.actions != null && this.actions.size() != 0) {
            Logger.info("SolveRel", context.getString(R.string.log_start_loading_ads));
            if (hashProviders != null) {
                // Managers are rebuilt from scratch for the new list; managers dropped here are
                // not destroyed by this method.
                hashProviders.clear();
            }
            for (Action action : actions) {
                // Actions named Start, in any letter case, are skipped here.
                if (!action.getActionName().equalsIgnoreCase("Start")) {
                    // getBanner walks the rest of the provider list by itself on errors, so it is
                    // started once per banner action, at index 0 with no container view.
                    boolean bannerLoaded = false;
                    ArrayList<Provider> providers = action.getProviders();
                    if (providers != null && providers.size() > 0) {
                        for (Provider provider : providers) {
                            // A provider gets a manager only if it has an id for this ad position
                            // and nothing is stored under that id yet, so a provider shared by
                            // several actions keeps the manager built for the first one.
                            if (provider != null && provider.getUniqueId(action.getActionAdPosition()) != null && !hashProviders.containsKey(provider.getUniqueId(action.getActionAdPosition()))) {
                                if (action.getActionAdPosition() == 1) {
                                    if (!bannerLoaded) {
                                        getBanner(context, providers, null, 0, Integer.toString(action.getActionID()));
                                        bannerLoaded = true;
                                    }
                                } else {
                                    addProviderManager(provider.getProviderManager(action.getActionID(), action.getActionAdPosition()), provider.getUniqueId(action.getActionAdPosition()));
                                }
                            } else if (provider instanceof CampaignData) {
                                action.setCampaignCounter(action.getCampaignCounter() + 1);
                            }
                        }
                    }
                }
            }
        } else {
            Logger.warn("SolveRel", context.getString(R.string.log_no_actions));
        }
    }

    /** startLoadingFirstAd method initiate all of the components which are required
     * to calling the providers
     ******/

    private void startLoadingFirstAd(Action action) {
        // Every static flag and counter is reset before loading, so a previous start run cannot
        // leave its readiness latch or index behind.
        actionOnStart = action;
        global_provider_index = 0;
        counter_of_failed_providers = 0;
        StartAppAlreadyReady = false;
        Logger.info("SolveRel", "Start loading ads on the app start");
        if (firstActionProviders != null) {
            firstActionProviders.clear();
        }
        ArrayList<Provider> providers = action.getProviders();
        // Shared with the static LoadProvider through globalProviders.
        globalProviders = providers;
        providers_size_start_action = providers.size();
        // Only ad position 2 is loaded at start. Any other position, or an empty provider list,
        // immediately reports not-ready to the ready listener and all-failed to the start
        // listener.
        if (action.getActionAdPosition() == 2) {
            if (providers != null && providers.size() > 0) {
                global_provider_index = 0;
                // Loads only the provider at index 0; each LoadProvider call handles one index.
                LoadProvider();
            } else {
                if (wamsReadyListener != null) {
                    wamsReadyListener.onAppStartReady(false);
                    Logger.info("SolveRel", "There is no providers available for displaying Ad on the app start");
                }
                if (listener_onStart != null) {
                    listener_onStart.onAppStartAllFailed();
                }
            }
        } else {
            if (wamsReadyListener != null) {
                wamsReadyListener.onAppStartReady(false);
                Logger.info("SolveRel", "Loading start Ad failed: The Ad type is not interstitial");
            }
            if (listener_onStart != null) {
                listener_onStart.onAppStartAllFailed();
            }
        }
    }

    /** the LoadProvider method loads the start action's provider at global_provider_index
     * and reports the first ready provider to the ready listener
     ******/
    public static void LoadProvider() {
        // Builds and stores a manager for the provider at global_provider_index only if no
        // readiness has been reported yet, the provider has an id for the start position, and no
        // manager is stored under that id. The StartAppCallback passes the first report, true or
        // false, to the ready listener and sets the latch, so later reports from any start manager
        // are dropped.
        Provider provider = globalProviders.get(global_provider_index);
        if (!StartAppAlreadyReady && provider != null && provider.getUniqueId(actionOnStart.getActionAdPosition()) != null
                && !firstActionProviders.containsKey(provider.getUniqueId(actionOnStart.getActionAdPosition()))
                && global_provider_index < globalProviders.size()) {
            addFirstActionProviderManager(provider.getProviderManager
                            (actionOnStart.getActionID(), actionOnStart.getActionAdPosition(), new StartAppCallback() {
                                @Override
                                public void onStartAppReady(String actionId, boolean isReady) {
                                    if (wamsReadyListener != null && !StartAppAlreadyReady) {
                                        wamsReadyListener.onAppStartReady(isReady);
                                        StartAppAlreadyReady = true;
                                    }
                                }
                            })
                    , provider.getUniqueId(actionOnStart.getActionAdPosition()));
        }
    }

    public void showInterstitialAtStart(Context context, WAMSInterstitialListener listener, ProviderManager pm) {
        // Shows through the given manager, such as the one loadInterstitialAtStart passes to
        // onAppStartLoaded, using the start action's id and position. actionOnStart must already
        // be set.
        pm.showInterstitial(context, actionOnStart.getActionID(), listener, actionOnStart.getActionAdPosition());
    }

    public boolean loadInterstitialAtStart(Context context, WAMSInterstitialListener listener) {
        // Checks the start action's providers in order and hands the first manager with an
        // interstitial ready to onAppStartLoaded, then returns true. It returns false otherwise.
        // Nothing is reported when init has not run or actionOnStart is null.
        boolean result = false;
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
        } else if (actionOnStart != null) {
            // A position other than 2 only logs a warning; the providers are still checked.
            if (actionOnStart.getActionAdPosition() != 2) {
                Logger.warn("SolveRel", "Ad type is not an interstitial");
            }
            ArrayList<Provider> providers = actionOnStart.getProviders();
            int prov_size = providers.size();
            int counter = 0;
            if (providers != null && providers.size() > 0) {
                for (Provider provider : providers) {
                    // counter counts every provider, nulls included, so it equals prov_size
                    // exactly at the last one. Example: with three providers and none ready,
                    // onAppStartAllFailed fires once, at the third, provided that provider has an
                    // id.
                    counter++;
                    if (provider != null && provider.getUniqueId(actionOnStart.getActionAdPosition()) != null) {
                        ProviderManager pm = firstActionProviders.get(provider.getUniqueId(actionOnStart.getActionAdPosition()));
                        if (pm != null && pm.isInterstitialReadyForAction(actionOnStart.getActionID())) {
                            listener.onAppStartLoaded(actionOnStart.getActionID(), pm);
                            return true;
                        } else {
                            if (counter == prov_size) {
                                listener.onAppStartAllFailed();
                            }
                        }
                    }
                }
            } else {
                listener.onAppStartAllFailed();
            }
        }
        return result;
    }

    /**
     * - Checks the position of the campaign in 'campaigns'
     * - Loads only campaigns which are placed to the right of the inputed campaign position
     * - Loads only one campaign for a single action
     */
    public void loadCampaigns(CampaignData campaignData, int actionId) {
        if (actions != null) {
            int campaignCounter = 0;
            // campaignCounter is a running position across all actions: it grows by one after each
            // action and by one more at the given campaign's match. thisCampaignPosition stays at
            // 1000 until the match, so no campaign is loaded before the given one is found while
            // campaignCounter is under 1000.
            int thisCampaignPosition = 1000;
            for (Action action : actions) {
                ArrayList<Provider> providers = action.getProviders();
                if (providers != null && providers.size() > 0) {
                    // Each action's campaign counter restarts at 0, discarding the counts made by
                    // startAdLoading.
                    action.setCampaignCounter(0);
                    for (Provider provider : providers) {
                        if (provider instanceof CampaignData) {
                            // The matching provider itself is not loaded here; it only fixes the
                            // position that later campaigns are compared against.
                            if (campaignData.getUniqueId(action.getActionAdPosition()).equals(provider.getUniqueId(action.getActionAdPosition()))) {
                                thisCampaignPosition = campaignCounter;
                                campaignCounter++;
                            } else if (provider.getUniqueId(action.getActionAdPosition()) != null && !hashProviders.containsKey(provider.getUniqueId(action.getActionAdPosition()))) {
                                // An action gets at most one new campaign manager here; once its
                                // counter reaches 1, the break skips its remaining providers.
                                // Example: the given campaign X comes first in action A, then
                                // campaign Y in A, and campaign Z in action B, all without
                                // managers. X sets the position to 0 and campaignCounter to 1. Y
                                // passes 0 < 1, is loaded, and A's counter becomes 1. After A,
                                // campaignCounter is 2, so Z in B passes 0 < 2 and is loaded.
                                if (action.getCampaignCounter() < 1) {
                                    if (thisCampaignPosition < campaignCounter) {
                                        addProviderManager(provider.getProviderManager(action.getActionID(), action.getActionAdPosition()), provider.getUniqueId(action.getActionAdPosition()));
                                        action.setCampaignCounter(action.getCampaignCounter() + 1);
                                    }
                                } else {
                                    break;
                                }
                            } else if (provider instanceof CampaignData) {
                                if (thisCampaignPosition < campaignCounter) {
                                    action.setCampaignCounter(action.getCampaignCounter() + 1);
                                }
                            }
                        }
                    }
                }
                // Runs once per action, including actions with no providers.
                campaignCounter++;
            }
        }
    }

    public NativeAd getNativeAd(Context context, String actionID) {
        // Uses the first action with this id. If the fire rate allows, it asks every provider's
        // manager; each ready manager resets the fire rate to 1 and its result replaces the
        // previous one, so the last ready provider in list order wins. Returns null when init has
        // not run, the id is unknown, the fire rate skips this call, or no manager yields a
        // NativeAd.
        NativeAd ad = null;
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
        } else if (actions == null) {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_actions));
        } else if (checkActionIdExist(actions, actionID)) {
            for (Action action : actions) {
                if (Integer.toString(action.getActionID()).equals(actionID)) {
                    // A position other than 3 only logs a warning; the lookup still runs.
                    if (action.getActionAdPosition() != 3) {
                        Logger.warn("SolveRel", this.context.getString(R.string.log_action_id_and_ad_type_distinction));
                    }
                    if (checkFireRate(this.context, action)) {
                        ArrayList<Provider> providers = action.getProviders();
                        if (providers != null && providers.size() > 0) {
                            for (Provider provider : providers) {
                                if (provider.getUniqueId(action.getActionAdPosition()) != null) {
                                    ProviderManager pm = hashProviders.get(provider.getUniqueId(action.getActionAdPosition()));
                                    if (pm != null) {
                                        if (pm.isNativeAdReady(action.getActionID())) {
                                            DataCache.setFireRate(this.context, actionID, 1);
                                            Object nativeAd = pm.getNativeAd(action.getActionID());
                                            // A result that is not a Facebook NativeAd becomes
                                            // null, and that null also replaces any ad found
                                            // earlier.
                                            ad = (nativeAd != null && nativeAd instanceof NativeAd) ? (NativeAd) nativeAd : null;
                                        }
                                    }
                                }
                            }
                        } else {
                            Logger.warn("SolveRel", this.context.getString(R.string.log_no_providers, actionID));
                        }
                    }
                    break;
                }
            }
        } else {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_action_id, actionID));
        }
        return ad;
    }

    public ArrayList<NativeAd> getNativeAds(Context context, String actionID) {
        // Does the same lookup as getNativeAd, but collects every ready NativeAd in provider order
        // instead of keeping only the last one. The fire rate is reset to 1 for each ready
        // manager, so several ready providers still count as one use.
        ArrayList<NativeAd> nativeAds = new ArrayList<>();
        Object nativeAd = null;
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
            nativeAds = null;
        } else if (actions == null) {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_actions));
            nativeAds = null;
        } else if (checkActionIdExist(actions, actionID)) {
            for (Action action : actions) {
                if (Integer.toString(action.getActionID()).equals(actionID)) {
                    if (action.getActionAdPosition() != 3) {
                        Logger.warn("SolveRel", this.context.getString(R.string.log_action_id_and_ad_type_distinction));
                    }
                    if (checkFireRate(this.context, action)) {
                        ArrayList<Provider> providers = action.getProviders();
                        if (providers != null && providers.size() > 0) {
                            for (Provider provider : providers) {
                                if (provider.getUniqueId(action.getActionAdPosition()) != null) {
                                    ProviderManager pm = hashProviders.get(provider.getUniqueId(action.getActionAdPosition()));
                                    if (pm != null) {
                                        if (pm.isNativeAdReady(action.getActionID())) {
                                            DataCache.setFireRate(this.context, actionID, 1);
                                            nativeAd = pm.getNativeAd(action.getActionID());
                                            if (nativeAd instanceof NativeAd) {
                                                nativeAds.add((NativeAd) nativeAd);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Logger.warn("SolveRel", this.context.getString(R.string.log_no_providers, actionID));
                        }
                    }
                    break;
                }
            }
        } else {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_action_id, actionID));
            nativeAds = null;
        }
        // Returns null, not an empty list, when no provider had a NativeAd ready.
        return (nativeAds != null && !nativeAds.isEmpty()) ? nativeAds : null;
    }

    public void loadBanners(WAMSBannerListener bannerListener) {
        // Stores the listener that getBanner's first successful load will notify, then starts a
        // banner waterfall for each banner action and resets that action's fire rate to 1 without
        // checking it. The loop stops at the first action whose position is not 1, so only banner
        // actions at the head of the list are loaded.
        this.bannerListener = bannerListener;
        if (actions != null) {
            for (Action action : actions) {
                if (action.getActionAdPosition() == 1) {
                    ArrayList<Provider> providers = action.getProviders();
                    if (providers != null && providers.size() > 0) {
                        getBanner(context, providers, null, 0, Integer.toString(action.getActionID()));
                        DataCache.setFireRate(context, Integer.toString(action.getActionID()), 1);
                    } else {
                        Logger.warn("SolveRel", context.getString(R.string.log_no_providers, Integer.toString(action.getActionID())));
                    }
                } else {
                    break;
                }
            }
        }
    }

    private void getBanner(final Context context, final ArrayList<Provider> providers, final ViewGroup view, final int providerIndex, final String actionID) {
        // Loads the banner for providers[providerIndex], reusing or creating the manager stored
        // under the context's simple class name followed by the provider's id for position -1. On
        // error the container is emptied and the next index is tried, until the index reaches the
        // list size. Example: with providers P0, P1 and P2, errors from P0 and P1 lead to P2, and
        // an error from P2 ends the chain with nothing loaded. A provider with no id for position
        // -1 also ends the chain.
        if (providers != null && providers.size() > 0 && providerIndex < providers.size()) {
            Provider provider = providers.get(providerIndex);
            if (provider.getUniqueId(-1) == null) {
                Logger.info("SolveRel", "Unique id for provider is NULL");
            } else {
                ProviderManager pm = hashProviders.get((context != null ? context.getClass().getSimpleName() : "") + provider.getUniqueId(-1));
                if (pm == null) {
                    // Banner managers are always built for position 1. Callers here pass actionID
                    // from Integer.toString, or after checkActionIdExist has matched it against
                    // one, so parseInt gets a decimal string.
                    pm = provider.getProviderManager(Integer.parseInt(actionID), 1);
                    addProviderManager(pm, (context != null ? context.getClass().getSimpleName() : "") + provider.getUniqueId(-1));
                }
                if (pm != null) {
                    pm.addBanner(context, view, new BannerListener() {

                        @Override
                        public void onLoaded(int providerIndex, String actionID) {
                            // The listener is cleared after its first call, so only one banner
                            // load is reported until loadBanners sets a listener again.
                            if (bannerListener != null) {
                                bannerListener.onWAMSBannerReady(actionID);
                                bannerListener = null;
                            }
                        }

                        @Override
                        public void onError(int providerIndex, String actionID) {
                            // The callback's providerIndex and actionID shadow the outer
                            // parameters, so the next attempt uses the values the manager reports
                            // back.
                            if (view != null) {
                                view.removeAllViews();
                            }
                            getBanner(context, providers, view, providerIndex + 1, actionID);
                        }
                    }, providerIndex);
                }
            }
        }
    }

    public void loadNative(WAMSNativeListener nativeListener) {
        // For every native action (position 3), reports each provider whose manager already has an
        // ad ready. Otherwise it builds a new manager under that id, replacing any stored manager
        // that was not ready. The listener may therefore fire several times for one action, once
        // per ready provider.
        this.nativeListener = nativeListener;
        if (actions != null) {
            for (Action action : actions) {
                if (action.getActionAdPosition() == 3) {
                    ArrayList<Provider> providers = action.getProviders();
                    if (providers != null && providers.size() > 0) {
                        for (Provider provider : providers) {
                            if (provider.getUniqueId(action.getActionAdPosition()) != null) {
                                ProviderManager pm = hashProviders.get(provider.getUniqueId(action.getActionAdPosition()));
                                if (pm != null && pm.isNativeAdReady(action.getActionID())) {
                                    nativeListener.onWAMSNativeReady(Integer.toString(action.getActionID()));
                                } else {
                                    addProviderManager(provider.getProviderManager(action.getActionID(), action.getActionAdPosition()), provider.getUniqueId(action.getActionAdPosition()));
                                }
                            }
                        }
                    } else {
                        Logger.warn("SolveRel", context.getString(R.string.log_no_providers, Integer.toString(action.getActionID())));
                    }
                }
            }
        }
    }

    public void addBanner(Context context, ViewGroup view, String actionID) {
        // Starts the banner waterfall into the caller's container for every action with this id
        // that passes the fire-rate check, then resets that action's fire rate to 1. The first
        // matching action that the fire rate skips ends the method. Manager keys are built from
        // this.context, not from the context argument.
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
        } else if (actions == null) {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_actions));
        } else if (checkActionIdExist(actions, actionID)) {
            for (Action action : actions) {
                if (Integer.toString(action.getActionID()).equals(actionID)) {
                    if (action.getActionAdPosition() != 1) {
                        Logger.warn("SolveRel", this.context.getString(R.string.log_action_id_and_ad_type_distinction));
                    }
                    if (checkFireRate(this.context, action)) {
                        ArrayList<Provider> providers = action.getProviders();
                        if (providers != null && providers.size() > 0) {
                            getBanner(this.context, providers, view, 0, actionID);
                            DataCache.setFireRate(this.context, actionID, 1);
                        } else {
                            Logger.warn("SolveRel", this.context.getString(R.string.log_no_providers, actionID));
                        }
                    } else {
                        return;
                    }
                }
            }
        } else {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_action_id, actionID));
        }

    }

    public View addBanner(Context context, String actionID) {
        // Works like the other overload, but creates a RelativeLayout with the passed context as
        // the container and returns it. It returns null when init has not run, actions are
        // missing, the id is unknown, or the fire rate skips this call. Errors in the waterfall
        // clear the layout through removeAllViews.
        View view = null;
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
        } else {
            view = new RelativeLayout(context);
            if (actions == null) {
                Logger.warn("SolveRel", this.context.getString(R.string.log_no_actions));
                view = null;
            } else if (checkActionIdExist(actions, actionID)) {
                for (Action action : actions) {
                    if (Integer.toString(action.getActionID()).equals(actionID)) {
                        if (action.getActionAdPosition() != 1) {
                            Logger.warn("SolveRel", this.context.getString(R.string.log_action_id_and_ad_type_distinction));
                        }
                        if (checkFireRate(this.context, action)) {
                            ArrayList<Provider> providers = action.getProviders();
                            if (providers != null && providers.size() > 0) {
                                getBanner(this.context, providers, (RelativeLayout) view, 0, actionID);
                                DataCache.setFireRate(this.context, actionID, 1);
                            } else {
                                Logger.warn("SolveRel", this.context.getString(R.string.log_no_providers, actionID));
                            }
                        } else {
                            return null;
                        }
                    }
                }
            } else {
                Logger.warn("SolveRel", this.context.getString(R.string.log_no_action_id, actionID));
                view = null;
            }
        }
        return view;
    }

    public boolean isInterstitialReadyForAction(Context context, String actionID) {
        // Returns true as soon as one provider's manager reports an interstitial ready. It neither
        // reads nor changes the fire rate and looks only at the first action with this id.
        boolean result = false;
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
        } else if (actions == null) {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_actions));
        } else if (checkActionIdExist(actions, actionID)) {
            for (Action action : actions) {
                if (Integer.toString(action.getActionID()).equals(actionID)) {
                    // Positions 2 and 4 are accepted without a warning; any other position logs a
                    // warning but is still checked.
                    if (action.getActionAdPosition() != 2 && action.getActionAdPosition() != 4) {
                        Logger.warn("SolveRel", this.context.getString(R.string.log_action_id_and_ad_type_distinction));
                    }
                    ArrayList<Provider> providers = action.getProviders();
                    if (providers != null && providers.size() > 0) {
                        for (Provider provider : providers) {
                            if (provider != null && provider.getUniqueId(action.getActionAdPosition()) == null) {
                                continue;
                            }
                            ProviderManager pm = hashProviders.get(provider.getUniqueId(action.getActionAdPosition()));
                            if (pm != null && pm.isInterstitialReadyForAction(action.getActionID())) {
                                result = true;
                                break;
                            }
                        }
                    } else {
                        Logger.warn("SolveRel", this.context.getString(R.string.log_no_providers, actionID));
                    }
                    break;
                }
            }
        } else {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_action_id, actionID));
        }
        return result;
    }

    public boolean showInterstitial(Context context, String actionID, WAMSInterstitialListener listener) {
        // Shows from the first provider, in list order, whose manager is ready, then resets the
        // fire rate to 1 and returns true. It returns false without showing when init has not run,
        // the id is unknown, the fire rate skips this call (which also raises the stored count),
        // or nothing is ready.
        boolean result = false;
        if (this.context == null) {
            Logger.warn("SolveRel", context.getString(R.string.log_wams_not_initialized));
        } else if (actions == null) {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_actions));
        } else if (checkActionIdExist(actions, actionID)) {
            for (Action action : actions) {
                if (Integer.toString(action.getActionID()).equals(actionID)) {
                    if (action.getActionAdPosition() != 2 && action.getActionAdPosition() != 4) {
                        Logger.warn("SolveRel", this.context.getString(R.string.log_action_id_and_ad_type_distinction));
                    }
                    if (checkFireRate(this.context, action)) {
                        ArrayList<Provider> providers = action.getProviders();
                        if (providers != null && providers.size() > 0) {
                            for (Provider provider : providers) {
                                if (provider != null && provider.getUniqueId(action.getActionAdPosition()) != null) {
                                    ProviderManager pm = hashProviders.get(provider.getUniqueId(action.getActionAdPosition()));
                                    if (pm != null) {
                                        if (pm.isInterstitialReadyForAction(action.getActionID())) {
                                            // The caller's context is passed to the show, while
                                            // the fire rate is stored through this.context.
                                            pm.showInterstitial(context, action.getActionID(), listener, action.getActionAdPosition());
                                            DataCache.setFireRate(this.context, actionID, 1);
                                            result = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            Logger.warn("SolveRel", this.context.getString(R.string.log_no_providers, actionID));
                        }
                    }
                    break;
                }
            }
        } else {
            Logger.warn("SolveRel", this.context.getString(R.string.log_no_action_id, actionID));
        }
        return result;
    }

    /**
     *** Shows the interstitial only on the first call
     ***/
    public boolean showInterstitialOnce(Context context, String actionID, WAMSInterstitialListener listener) {
        boolean result = false;
        // The flag is cleared before the attempt, so a first attempt that finds nothing ready
        // still uses up the single show. The show receives the stored this.context rather than the
        // argument.
        if (showInterstitialOnce) {
            showInterstitialOnce = false;
            result = showInterstitial(this.context, actionID, listener);
        }
        return result;
    }

    private void destroyBanners(Context context) {
        for (String key : hashProviders.keySet()) {
            ProviderManager pm = hashProviders.get(key);
            // Destroys banner managers (ad type 1) of every screen and leaves all other managers
            // in place.
            if (pm != null && pm.getAdType() == 1) {
                pm.onDestroy(context, true);
            }
        }
    }

    public boolean isShowLog() {
        return showLog;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(int previousStatus) {
        this.previousStatus = previousStatus;
    }

    public ProviderManager getProviderManager(String uniqueId) {
        // The key must be in the hashProviders form; start-action managers live in
        // firstActionProviders and are not found here.
        return hashProviders != null ? hashProviders.get(uniqueId) : null;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Setting a non-null context satisfies the this.context check that each request method
        // makes first.
        this.context = context;
    }

    public WAMSReadyListener getWamsReadyListener() {
        return wamsReadyListener;
    }

    private boolean checkActionIdExist(ArrayList<Action> actions, String actionID) {
        boolean flag = false;
        // Compares the decimal string of each action id exactly with actionID. Example: action id
        // 7 matches "7" but not "07" or " 7".
        for (Action action : actions) {
            if (Integer.toString(action.getActionID()).equals(actionID)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private boolean checkFireRate(Context context, Action action) {
        // Lets an action through once in every fireRate calls, using the count stored in
        // DataCache. A fire rate of 0 never skips, and a fire rate of 1 never skips because any
        // count % 1 is 0. When the count is not a multiple of the fire rate, the call is skipped
        // and the count rises by one; callers that show an ad set it back to 1. Example with fire
        // rate 3: counts 1 and 2 are skipped and become 2 and 3, count 3 passes, and the show
        // resets it to 1, so every third call shows.
        boolean result = true;
        String actionID = Integer.toString(action.getActionID());
        int currentFireRate = DataCache.getFireRate(context, actionID);
        if (action.getFireRate() != 0 && currentFireRate % action.getFireRate() != 0) {
            Logger.info("SolveRel", "Fire rate value " + currentFireRate + " of " + action.getFireRate() + " for actionId = " + actionID + ": skipped");
            DataCache.setFireRate(context, actionID, currentFireRate + 1);
            result = false;
        }
        return result;
    }

    public void loadingAppStartAdd(Action action) {
        boolean actionFound = false;
        // Accepts only an action whose id is 2. Anything else, null included, immediately reports
        // not-ready to the ready listener and all-failed to the start listener.
        if (action != null && action.getActionID() == 2) {
            startLoadingFirstAd(action);
            actionFound = true;
        }
        if (!actionFound) {
            Logger.info("SolveRel", "Actions with ActionId = 2 and ActionName = Save does not exist");
            if (wamsReadyListener != null) {
                wamsReadyListener.onAppStartReady(false);
            }
            if (listener_onStart != null) {
                listener_onStart.onAppStartAllFailed();
            }
        }
    }

    public void onAppStartShow(Action action, boolean state) {

    }

    /*** Logs that no provider responded for the start action
     ***/
    public void onAppStartAllFailed(Action action) {
        Logger.info("SolveRel", "For start Action with " + action.getActionName() + " there are no provider responding, On App Start All failed");
    }

    public ResponseApplicationAds getLocalWAMS() {
        // Prefers the JSON stored by DataCache and falls back to the bundled WAMS_default.json
        // asset. Returns null when neither exists or parsing throws, since every exception from
        // the ResponseApplicationAds constructor is caught and logged.
        Logger.info("SolveRel", "Reading local data");
        ResponseApplicationAds appAds = null;
        String json = DataCache.getWAMSData(context);
        if (json == null) {
            Logger.info("SolveRel", "There is no data stored locally (shared preferences)");
            Logger.info("SolveRel", "Reading data from the default resource file stored in assets (WAMS_default.json)");
            // Reads through the shared instance's context, which stays null until init or
            // setContext has run on that instance.
            json = AssetUtils.readAssetsFile(WAMS.getInstance().getContext(), "WAMS_default", "json");
            if (json == null) {
                Logger.info("SolveRel", "Data cannot be obtained.");
            }
        }
        if (json != null) {
            try {
                appAds = new ResponseApplicationAds(WAMS.getInstance().getContext(), new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.info("SolveRel", "Error parsing local wams data: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("SolveRel", "Error parsing local wams data: " + e.getMessage());
            }
        }
        return appAds;
    }

}

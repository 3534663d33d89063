/*
 * Checks WAMS's interstitials against the Chartboost class under stubs. The tests cover the start
 * ad passing from a failing provider to the next, the all-failed report, the fire-rate and
 * show-once rules, and reloading after onDestroy. load serves a configuration whose Start action 2
 * takes the given providers, with Chartboost for action 4 and for action 5 with fireRate 2. It
 * then inits and waits for the first event. The listener and the ready callback both append to
 * events, so each test reads the order of ready results, loaded providers, failures and closes
 * from that one list.
 */
package com.solverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solverel.interfaces.WAMSInterstitialListener;
import com.solverel.manager.AdChartBoostManager;
import com.solverel.manager.ProviderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends TestSupport {

    /**
     * A complete Chartboost entry. The keyless variant used in
     * allStartProvidersFailingIsReportedOnce has to fail instead.
     */
    static final String CHARTBOOST = "{'name': 'chartboost', 'id': 'app', 'key': 'sig'}";
    /**
     * The image path is never served and answers 404, so this campaign fails and the Start action
     * goes on to the next provider in the list.
     */
    static final String MISSING_CAMPAIGN = "{'name': 'campaign', 'id': 'c', 'image': '" + HOST + "gone.png', 'url': 'https://c'}";

    /**
     * Holds ready booleans, ProviderManager objects from onAppStartLoaded, and the strings "all
     * failed" and "closed N", in the order they arrived.
     */
    private final List<Object> events = new ArrayList<>();
    private final WAMSInterstitialListener listener = new WAMSInterstitialListener() {
        @Override
        public void onAppStartLoaded(int actionId, ProviderManager pm) {
            events.add(pm);
        }

        @Override
        public void onAppStartAllFailed() {
            events.add("all failed");
        }

        @Override
        public void onInterstitialClosed(int actionId) {
            events.add("closed " + actionId);
        }
    };

    /**
     * Action 5 shares position 2 with the Start action but has fireRate 2. The WAMS returned is
     * the singleton, which is new for each test because TestSupport resets it.
     */
    private WAMS load(String startProviders) throws Exception {
        serve(Map.of("wams.json", json("{'actions': ["
                + "{'actionID': 2, 'actionName': 'Start', 'actionAdPosition': 2, 'providers': [" + startProviders + "]},"
                + "{'actionID': 4, 'actionName': 'Interstitial', 'actionAdPosition': 4, 'providers': [" + CHARTBOOST + "]},"
                + "{'actionID': 5, 'actionName': 'Level', 'actionAdPosition': 2, 'fireRate': 2, 'providers': [" + CHARTBOOST + "]}]}").getBytes()));
        WAMS wams = WAMS.getInstance();
        wams.init(activity, isReady -> events.add(isReady), listener);
        runStartedService();
        await(() -> !events.isEmpty());
        return wams;
    }

    @Test
    public void startAdHandsOnFromAFailedCampaignToChartBoostAndBackClosesIt() throws Exception {
        // The campaign fails on its missing image, so the Chartboost provider makes ready true.
        // loadInterstitialAtStart then hands that manager to onAppStartLoaded as event 1.
        WAMS wams = load(MISSING_CAMPAIGN + "," + CHARTBOOST);
        assertEquals(List.of(true), events);
        assertTrue(wams.loadInterstitialAtStart(activity, listener));
        ProviderManager pm = (ProviderManager) events.get(1);
        assertTrue(pm instanceof AdChartBoostManager);
        wams.showInterstitialAtStart(activity, listener, pm);
        // Chartboost.onBackPressed closes the displayed ad, so onBack is true and the listener
        // records "closed 2". With nothing displayed, a second press returns false.
        assertTrue(wams.onBack());
        assertEquals("closed 2", events.get(2));
        assertFalse(wams.onBack());
    }

    @Test
    public void allStartProvidersFailingIsReportedOnce() throws Exception {
        // The campaign 404s and the Chartboost entry has no key, so ready gets one false and
        // onAppStartAllFailed fires exactly once, never more.
        load(MISSING_CAMPAIGN + ",{'name': 'chartboost', 'id': 'app'}");
        assertEquals(List.of(false, "all failed"), events);
    }

    @Test
    public void interstitialsFollowTheFireRateAndShowOnce() throws Exception {
        WAMS wams = load(CHARTBOOST);
        assertTrue(wams.isInterstitialReadyForAction(activity, "5"));
        // With fireRate 2 the calls go true, false, true: the first shows, the second is skipped
        // and the third shows again.
        assertTrue(wams.showInterstitial(activity, "5", listener));
        assertFalse(wams.showInterstitial(activity, "5", listener));
        assertTrue(wams.showInterstitial(activity, "5", listener));
        // showInterstitialOnce shows action 4 the first time only. Action 9 is not in the
        // configuration, so showInterstitial refuses it.
        assertTrue(wams.showInterstitialOnce(activity, "4", listener));
        assertFalse(wams.showInterstitialOnce(activity, "4", listener));
        assertFalse(wams.showInterstitial(activity, "9", listener));
    }

    @Test
    public void destroyForgetsTheCachedAdAndReloadCachesAgain() throws Exception {
        WAMS wams = load(CHARTBOOST);
        // onDestroy clears Chartboost's cache, so action 4 is not ready. reloadAd with the key
        // chartboost_app_4, which matches this provider's name, id and action ID, caches it again.
        wams.onDestroy(activity);
        assertFalse(wams.isInterstitialReadyForAction(activity, "4"));
        wams.reloadAd("chartboost_app_4");
        assertTrue(wams.isInterstitialReadyForAction(activity, "4"));
    }
}

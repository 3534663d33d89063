/*
 * Checks where WAMS gets its configuration at init. It can come from the local server when it
 * answers, or from the copy DataCache stored when it does not; with neither, init still reports
 * ready and stores nothing, and a body that is not JSON gives a single false. Each test serves a
 * wams.json or nothing, then calls load. Other tests check that reinit before init starts no
 * service, that finish empties the providers so a second init has to load again, and that logging
 * depends on setShowLog.
 */
package com.solverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solverel.data.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest extends TestSupport {

    /**
     * Four actions, IDs 1 to 4, each with one provider: a campaign image on the local server for
     * 1, Chartboost for 2 and 4, and facebook for 3. The tests look actions up by these IDs as
     * strings, such as "4" and "3".
     */
    static final String CONFIG = json("{'actions': ["
            + "{'actionID': 1, 'actionName': 'Banner', 'actionAdPosition': 1, 'providers': [{'name': 'campaign', 'id': 'b', 'image': '" + HOST + "b.png', 'url': 'https://b'}]},"
            + "{'actionID': 2, 'actionName': 'Start', 'actionAdPosition': 2, 'providers': [{'name': 'chartboost', 'id': 'app', 'key': 'sig'}]},"
            + "{'actionID': 3, 'actionName': 'Native', 'actionAdPosition': 3, 'providers': [{'name': 'facebook', 'id': 'n'}]},"
            + "{'actionID': 4, 'actionName': 'Interstitial', 'actionAdPosition': 4, 'providers': [{'name': 'chartboost', 'id': 'app', 'key': 'sig'}]}]}");

    /**
     * One entry for each ready callback from init, in order. load waits for the first entry, and a
     * test that loads twice clears the list in between.
     */
    private final List<Boolean> ready = new ArrayList<>();

    /**
     * Robolectric only queues a started service, so load runs NetworkService by hand and then
     * drives the main looper until the ready callback fires. serve must come first, because the
     * fetch happens inside runStartedService.
     */
    private void load() throws Exception {
        WAMS.getInstance().init(activity, ready::add, null);
        runStartedService();
        await(() -> !ready.isEmpty());
    }

    @Test
    public void initLoadsStoresAndRegistersTheServersConfiguration() throws Exception {
        serve(Map.of("wams.json", CONFIG.getBytes()));
        load();
        // The stored text must equal the served bytes exactly, because serverDownUsesTheStoredCopy
        // feeds the same string back through DataCache.
        assertEquals(CONFIG, DataCache.getWAMSData(activity));
        assertEquals(List.of(true), ready);
        // Chartboost caches as soon as startWithAppId has run, so action 4 is ready straight after
        // load.
        assertTrue(WAMS.getInstance().isInterstitialReadyForAction(activity, "4"));
        assertNotNull(WAMS.getInstance().getNativeAd(activity, "3"));
    }

    @Test
    public void serverDownUsesTheStoredCopy() throws Exception {
        // No serve call means the request fails, so the native ad for action 3 can only come from
        // this stored copy.
        DataCache.setWAMSData(activity, CONFIG);
        load();
        assertNotNull(WAMS.getInstance().getNativeAd(activity, "3"));
    }

    @Test
    public void serverDownAndNothingStoredUsesTheBundledDefault() throws Exception {
        load();
        // Nothing was served or stored, and init must not write the configuration it fell back to
        // into DataCache.
        assertNull(DataCache.getWAMSData(activity));
        assertEquals("the default's Start action loads", List.of(true), ready);
    }

    @Test
    public void answerThatIsNotJsonMakesTheStartNotReady() throws Exception {
        // The server answers 200 with an HTML body; init must report one false and not hang
        // waiting.
        serve(Map.of("wams.json", "<html>".getBytes()));
        load();
        assertEquals(List.of(false), ready);
    }

    @Test
    public void reinitWaitsForInitAndFinishMakesInitLoadAgain() throws Exception {
        // reinit before any init must start no NetworkService. getNextStartedService also takes
        // the intent off the queue, so runStartedService in load sees only init's intent.
        WAMS.getInstance().reinit();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        serve(Map.of("wams.json", CONFIG.getBytes()));
        load();
        // After finish no providers remain and action 4 is not ready. ready is cleared so that
        // load waits for the second init's own callback; the server from serve still answers it.
        WAMS.getInstance().finish();
        assertTrue(WAMS.getInstance().hashProviders.isEmpty());
        assertFalse(WAMS.getInstance().isInterstitialReadyForAction(activity, "4"));
        ready.clear();
        load();
        assertTrue(WAMS.getInstance().isInterstitialReadyForAction(activity, "4"));
    }

    @Test
    public void logsOnlyWhileShowLogIsOn() {
        // Under the SolveRel tag, an init without setShowLog(true) logs nothing, and the first
        // line after turning it on must be the log_init string.
        WAMS.getInstance().init(activity, ready::add, null);
        assertTrue(ShadowLog.getLogsForTag("SolveRel").isEmpty());
        WAMS.getInstance().setShowLog(true);
        WAMS.getInstance().init(activity, ready::add, null);
        assertEquals(activity.getString(R.string.log_init), ShadowLog.getLogsForTag("SolveRel").get(0).msg);
    }
}

/*
 * Runs WAMS under Robolectric against a local server that serves a configuration and one image.
 * The configuration has two campaign banners for action 1, two Facebook native providers for
 * action 3 and two campaign interstitials for action 4. Before each test, setUp starts WAMS and
 * waits until action 4 is ready. The tests then cover banner fallback and cleanup, collecting
 * native ads, and the order in which campaign interstitials show across a new init.
 */
package com.solverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerNativeCampaignTest extends TestSupport {

    private WAMS wams;

    private static String campaign(String id, String image) {
        return "{'name': 'campaign', 'id': '" + id + "', 'image': '" + HOST + image + "', 'url': 'https://" + id + "'}";
    }

    @Before
    public void setUp() throws Exception {
        wams = WAMS.getInstance();
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/banner.png"));
        // Only ok.png and wams.json are served. The "gone" campaign's image therefore fails, while
        // "good", "a" and "b" all share ok.png.
        serve(Map.of("ok.png", png, "wams.json", json("{'actions': ["
                + "{'actionID': 1, 'actionName': 'Banner', 'actionAdPosition': 1, 'providers': [" + campaign("gone", "gone.png") + "," + campaign("good", "ok.png") + "]},"
                + "{'actionID': 3, 'actionName': 'Native', 'actionAdPosition': 3, 'providers': [{'name': 'facebook', 'id': 'n1'}, {'name': 'facebook', 'id': 'n2'}]},"
                + "{'actionID': 4, 'actionName': 'Interstitial', 'actionAdPosition': 4, 'providers': [" + campaign("a", "ok.png") + "," + campaign("b", "ok.png") + "]}]}").getBytes()));
        load();
    }

    private void load() throws Exception {
        // Started with no listeners. After the started service has run, waiting for action 4 means
        // its first campaign image has loaded.
        wams.init(activity, null, null);
        runStartedService();
        await(() -> wams.isInterstitialReadyForAction(activity, "4"));
    }

    /** Clicks the view and returns the URL that it opened. */
    private String click(View view) {
        view.performClick();
        // The click sends a view intent, which Robolectric records as the activity's next started
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void bannerFallsThroughToTheCampaignWhoseImageLoads() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        // Two forms of banner: one fills the given container, the other returns a new layout
        // holding the banner.
        wams.addBanner(activity, container, "1");
        ViewGroup layout = (ViewGroup) wams.addBanner(activity, "1");
        // Both succeed only because "gone" reports an error and the manager for "good" fills the
        // banner.
        await(() -> container.getChildCount() == 1 && layout.getChildCount() == 1);
        assertEquals("https://good", click(container.getChildAt(0)));
        assertTrue(layout.getChildAt(0) instanceof ImageView);
        // Action 9 is not in the configuration, so no layout comes back.
        assertNull(wams.addBanner(activity, "9"));

        List<String> ready = new ArrayList<>();
        wams.loadBanners(ready::add);
        await(() -> !ready.isEmpty());
        // Only action 1 has ad position 1, so it is the only banner reported.
        assertEquals(List.of("1"), ready);

        wams.onDestroy(activity);
        // Each campaign manager detaches the views it added, leaving both containers empty.
        assertEquals(0, container.getChildCount() + layout.getChildCount());
    }

    @Test
    public void nativeAdsComeFromEveryFacebookProvider() {
        List<String> ready = new ArrayList<>();
        wams.loadNative(ready::add);
        // Checked right after the call, so the ready callback for action 3 must have come before
        // loadNative returned.
        assertEquals("3", ready.get(0));
        assertNotNull(wams.getNativeAd(activity, "3"));
        // One native ad per Facebook provider of the action, here n1 and n2.
        assertEquals(2, wams.getNativeAds(activity, "3").size());
    }

    /** Shows action 4's interstitial, closes it and returns the URL of the campaign it showed. */
    private String showAndClose() {
        assertTrue(wams.showInterstitial(activity, "4", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds the campaign image view as its first child.
        String url = click(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        dialog.dismiss();
        // Running the main looper's pending work completes the close handling before the next
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    @Test
    public void campaignsShowInOrderAndFromTheFirstAfterANewInit() throws Exception {
        assertEquals("https://a", showAndClose());
        // After "a" is marked shown it is no longer ready, so the second campaign shows.
        assertEquals("https://b", showAndClose());
        wams.finish();
        // finish and a fresh load start WAMS again, after which "a" is offered first once more.
        load();
        assertEquals("https://a", showAndClose());
    }
}

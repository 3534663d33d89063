/*
 * Runs the example screen end to end. Every file in stubs/server is served under its own name, the
 * activity is built, its NetworkService is run, and the test waits for a banner view and native
 * text. It checks that the first back closes the Chartboost start ad, that the third child beside
 * the native text opens a dialog, and that a second back finishes the activity. WAMS's log and
 * what the screen shows are printed to standard output.
 */
package com.solverel.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solverel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the example screen against stubs/server, served at the configuration URL's address, and
 * prints WAMS's log and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest extends TestSupport {

    @Test
    public void exampleShowsTheStartAdABannerANativeAdAndAnInterstitial() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        // The path is relative to the working directory. listFiles gives null if stubs/server is
        // not there, and the loop then throws.
        for (File file : new File("stubs/server").listFiles()) {
            files.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        serve(files);
        // Robolectric's log goes to System.out, so WAMS's log lines appear with the test output.
        ShadowLog.stream = System.out;
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        runStartedService();
        // Waits for both the banner and the native ad, since they arrive through separate
        // callbacks.
        await(() -> example.banner.getChildCount() == 1 && example.nativeText.length() > 0);
        System.out.println("Example: banner " + example.banner.getChildAt(0).getClass().getSimpleName()
                + ", text \"" + example.nativeText.getText() + "\"");

        // The first back is taken by the displayed start ad, so the activity must stay open.
        example.onBackPressed();
        assertFalse("back closes the ChartBoost start ad", example.isFinishing());
        System.out.println("Example: back closed the ChartBoost start ad");
        assertTrue(example.banner.getChildAt(0) instanceof ImageView);
        assertEquals("A native ad came for action 3", example.nativeText.getText().toString());

        LinearLayout layout = (LinearLayout) example.nativeText.getParent();
        // Child 2 of the layout that holds nativeText is the button under test.
        layout.getChildAt(2).performClick();
        assertNotNull("the button shows an interstitial", ShadowDialog.getLatestDialog());
        System.out.println("Example: \"" + ((Button) layout.getChildAt(2)).getText() + "\" shows a campaign in a dialog");
        example.onBackPressed();
        assertTrue("with no ChartBoost ad shown, back leaves", example.isFinishing());
    }
}

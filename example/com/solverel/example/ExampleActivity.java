/*
 * Builds a simple screen with a banner container, a text line and a button, then starts WAMS and
 * asks for its ads once the configuration is ready. One listener object serves the start
 * interstitial and the button's interstitial, so every close and start event of either comes back
 * to the same place. The activity's lifecycle calls and back press are passed on to WAMS. On the
 * way up these hooks run after the framework call, and on the way down they run before it.
 */
package com.solverel.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverel.WAMS;
import com.solverel.interfaces.WAMSInterstitialListener;
import com.solverel.interfaces.WAMSNativeListener;
import com.solverel.interfaces.WAMSReadyListener;
import com.solverel.manager.ProviderManager;

/**
 * An app screen that uses WAMS: the start ad, a banner (action 1), a native ad (action 3) and an
 * interstitial (action 4) on a button.
 */
public class ExampleActivity extends Activity {

    /**
     * The container WAMS fills for action 1. WAMS adds views to it and removes them again in
     * onDestroy.
     */
    FrameLayout banner;
    TextView nativeText;

    /**
     * Shared by init, loadInterstitialAtStart and the button, so start-ad events and every
     * interstitial close arrive here. The action ids arrive as ints, while the WAMS calls take
     * them as strings.
     */
    private final WAMSInterstitialListener interstitialListener = new WAMSInterstitialListener() {
        @Override
        public void onAppStartLoaded(int actionId, ProviderManager pm) {
            // The manager that loaded the start ad is handed in, and the ad is shown through that
            // manager rather than by looking up an action.
            WAMS.getInstance().showInterstitialAtStart(ExampleActivity.this, this, pm);
        }

        @Override
        public void onAppStartAllFailed() {
        }

        @Override
        public void onInterstitialClosed(int actionId) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        banner = new FrameLayout(this);
        nativeText = new TextView(this);
        Button button = new Button(this);
        button.setText("Show interstitial");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is passed again so that closing this interstitial reaches
                // onInterstitialClosed.
                WAMS.getInstance().showInterstitial(ExampleActivity.this, "4", interstitialListener);
            }
        });
        layout.addView(banner);
        layout.addView(nativeText);
        layout.addView(button);
        setContentView(layout);

        // Set before init so that Logger writes while the configuration is downloaded and loaded.
        WAMS.getInstance().setShowLog(true);
        WAMS.getInstance().init(this, new WAMSReadyListener() {
            @Override
            public void onAppStartReady(boolean isReady) {
                // The configuration is loaded by now: the start ad, then the other ads.
                if (isReady) {
                    // When isReady is false no start ad is requested, but the banner and native ad
                    // below are still asked for.
                    WAMS.getInstance().loadInterstitialAtStart(ExampleActivity.this, interstitialListener);
                }
                WAMS.getInstance().addBanner(ExampleActivity.this, banner, "1");
                WAMS.getInstance().loadNative(new WAMSNativeListener() {
                    @Override
                    public void onWAMSNativeReady(String actionID) {
                        // getNativeAd can return null, so the text changes only when an ad object
                        // exists for that action.
                        if (WAMS.getInstance().getNativeAd(ExampleActivity.this, actionID) != null) {
                            nativeText.setText("A native ad came for action " + actionID);
                        }
                    }
                });
            }
        }, interstitialListener);
    }

    @Override
    public void onBackPressed() {
        // A true result means an ad network took the back press, for example to close its ad. Only
        // otherwise does the activity get the default back handling.
        if (!WAMS.getInstance().onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WAMS.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WAMS.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // WAMS is paused before the framework call, mirroring onResume, where it is resumed after
        // the framework call.
        WAMS.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        WAMS.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The activity is passed so that managers can remove the views they added and release
        // their ads.
        WAMS.getInstance().onDestroy(this);
        super.onDestroy();
    }
}

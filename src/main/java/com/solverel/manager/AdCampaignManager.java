/*
 * Serves one house campaign through a single bitmap, which is loaded on a background thread and
 * then set on the main thread. For non-banner positions the bitmap is loaded as soon as the
 * manager is created, and the outcome counts as the app-start result. Banners load it per
 * addBanner call. The same click-through image view backs both the banner and the full-screen
 * dialog. Closing the dialog stores the campaign as shown in DataCache and then notifies the
 * listener and WAMS. onDestroy detaches every banner view this manager added.
 */
package com.solverel.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solverel.WAMS;
import com.solverel.data.DataCache;
import com.solverel.interfaces.BannerListener;
import com.solverel.interfaces.StartAppCallback;
import com.solverel.interfaces.WAMSInterstitialListener;
import com.solverel.model.CampaignData;
import com.solverel.utils.ImageCache;

import java.util.ArrayList;

/**
 * House campaigns: the campaign image as a banner or as a full-screen interstitial; a click opens
 * the campaign's URL. A campaign whose interstitial was shown is not ready again until init clears
 * the campaign data.
 */
public class AdCampaignManager extends ProviderManager {

    /**
     * Kept with its own type because the base field is a plain Provider, and the image and URL are
     * needed here.
     */
    private final CampaignData campaignData;
    /**
     * Every banner view put into a container, so that onDestroy can detach them.
     */
    private final ArrayList<View> bannerViews = new ArrayList<>();
    /**
     * Null until a load finishes, and null again after a failed load. It is written only on the
     * main thread.
     */
    private Bitmap bitmap;

    public AdCampaignManager(CampaignData campaignData, int actionId, int adType, StartAppCallback startAppCallback) {
        super(campaignData, actionId, adType, startAppCallback);
        this.campaignData = campaignData;
        // adType is the ad position. Position 1 is a banner, which loads in addBanner instead.
        // Every other position loads now and reports to the start callback, which is a no-op when
        // no callback was given.
        if (adType != 1) {
            loadImage(new Runnable() {
                @Override
                public void run() {
                    // A null bitmap reports failure, which passes the start action on to its next
                    // provider.
                    onStartAppLoaded(bitmap != null);
                }
            });
        }
    }

    /**
     * Gets the campaign image off the main thread, then runs done on the main thread.
     */
    private void loadImage(final Runnable done) {
        // The shared cache means repeated loads of one URL download it only once after the first
        // success.
        final ImageCache imageCache = ImageCache.getInstance(WAMS.getInstance().getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap image = imageCache.getBitmap(campaignData.getImage());
                // The result is posted to the main looper, so bitmap is set and done runs where
                // views may be built.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = image;
                        done.run();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean isInterstitialReadyForAction(int actionId) {
        // The shown mark is read on every call. For example, after campaign "a"'s dialog closes
        // this returns false for "a", so the next campaign of the action is used.
        return bitmap != null && !DataCache.isCampaignShown(WAMS.getInstance().getContext(), getUniqueId());
    }

    @Override
    public void showInterstitial(final Context context, final int actionId, final WAMSInterstitialListener listener, int adPosition) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(imageView(context));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal counts as shown, whether by back or otherwise. The mark is written
                // first, so any readiness check from here on already returns false for this
                // campaign.
                DataCache.setCampaignShown(context, getUniqueId());
                if (listener != null) {
                    listener.onInterstitialClosed(actionId);
                }
                WAMS.getInstance().loadCampaigns(campaignData, actionId);
            }
        });
        dialog.show();
    }

    /**
     * Without a view group the image is only loaded and reported.
     */
    @Override
    public void addBanner(final Context context, final ViewGroup viewGroup, final BannerListener listener, final int providerIndex) {
        // Each banner request loads again. After one success ImageCache answers from memory, and
        // bitmap is replaced with the same image.
        loadImage(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    // Action ids are reported as strings. An image that can't be had gives an
                    // error, so WAMS can try the action's next provider. For example, a campaign
                    // whose image URL isn't served gives way to the next campaign.
                    listener.onError(providerIndex, Integer.toString(actionId));
                    return;
                }
                if (viewGroup != null) {
                    ImageView view = imageView(context);
                    // Recorded before adding, so that onDestroy can detach it later.
                    bannerViews.add(view);
                    viewGroup.addView(view);
                }
                listener.onLoaded(providerIndex, Integer.toString(actionId));
            }
        });
    }

    /**
     * Builds the view used by both banners and the dialog. Each call makes a new view showing the
     * current bitmap.
     */
    private ImageView imageView(final Context context) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignData.getUrl()));
                // Needed because startActivity from a context that isn't an Activity requires a
                // new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy(Context context, boolean isFinishAllComponents) {
        for (View view : bannerViews) {
            // Only views still attached to a parent are removed. A view its container already
            // dropped has a null parent and is skipped.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Cleared so that a later onDestroy doesn't visit views from before.
        bannerViews.clear();
    }
}

/*
 * Drives a native interstitial ad shown in a caller-supplied container. setAdParams stores the
 * slot id and starts a load. Loaded ads go into a queue, and showNextAd binds and registers the
 * first one, then marks it ready. showAd makes the container visible only when an ad is ready.
 * Closing it, through the close button or closeIfShowing, hides the container and moves to the
 * next queued ad, or asks the SDK for more when the queue is empty. Load errors are retried up to
 * three times before being reported.
 */
package rich;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared state is the loadedAds queue, the adReady flag, the retryCount counter and the
 * adShown flag. UI callbacks and SDK callbacks both read and write it.
 */
public class NativeInterstitialAd {
    private ViewGroup container;
    /**
     * True only while a bound ad is waiting in the container. It is set in showNextAd and cleared
     * on empty loads, on final errors and when the queue runs dry.
     */
    private boolean adReady = false;
    private String posId;
    private String gameName;
    private String gameId;
    /**
     * The constructor always gives this one default entry, so showAd's priority check passes.
     */
    private List<String> adPriorities = new ArrayList<>();

    private ImageView adImageView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button downloadButton;
    private Button detailButton;
    private ImageView logoView;

    /**
     * Counts reloads after SDK errors. Three retries are allowed before giving up.
     */
    private int retryCount = 0;
    /**
     * Makes sure onAdShow is reported only once per registered ad.
     */
    private boolean adShown = false;

    private TTAdNative adNative;
    private AdSlot adSlot;
    private TTAdNative.NativeAdListener adListener;
    /**
     * A FIFO of fetched ads: new loads are appended, and showNextAd takes index 0.
     */
    private List<TTNativeAd> loadedAds = new ArrayList<>();

    /**
     * The container must already hold all the ad views with their expected ids, because initViews
     * looks them up at once and adjustAdLayout casts their layout params.
     */
    public NativeInterstitialAd(ViewGroup container) {
        this.container = container;
        Logger.d("gamesdk_InterAD", "mGameName - " + gameName);

        initAdPriority();
        initViews();
    }

    /**
     * Must be called before any ad can load. reset() discards ads queued for an earlier slot and
     * builds a new request for this one.
     */
    public void setAdParams(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        this.gameId = gameId;

        reset();
    }

    private boolean hasAdPriority() {
        return adPriorities != null && !adPriorities.isEmpty();
    }

    private void initAdPriority() {
        if (adPriorities.isEmpty()) {
            adPriorities.add("key_ad_tt");
            Logger.d("gamesdk_InterAD",
                    "initAdPriority default ad：key_ad_tt");
        }
    }

    /**
     * The close area hides the container and queues up the next ad, so the following showAd call
     * has content ready.
     */
    private void initViews() {
        adImageView = container.findViewById(R.id.cmgame_sdk_image_view_ad);
        iconView = container.findViewById(R.id.cmgame_sdk_icon_ad);
        titleView = container.findViewById(R.id.cmgame_sdk_ad_title);
        descriptionView = container.findViewById(R.id.cmgame_sdk_text_ad);
        downloadButton = container.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = container.findViewById(R.id.cmgame_sdk_button_ad_detail);
        logoView = container.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);

        ((RelativeLayout) container.findViewById(R.id.cmgame_sdk_close_button_area))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != container) {
                            container.setVisibility(View.INVISIBLE);
                            //show the next ad.
                            showNextAd();
                        }
                    }
                });
        adjustAdLayout();

    }

    /**
     * Example: a screen 1080 px wide gives an image height of (int)(1080 × 0.527) = 569. If 30dp
     * is 90 px, the logo's top margin is 479, which places it near the bottom of the image.
     */
    private void adjustAdLayout() {
        int width = DensityUtils.getScreenWidth(AppContextHolder.getContext());
        int adHeight = (int) (width * 0.527);

        RelativeLayout.LayoutParams param_ad = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        param_ad.height = adHeight;
        adImageView.setLayoutParams(param_ad);

        int logoHeight = (int) (adHeight - DensityUtils.dp2px(AppContextHolder.getContext(), 30.0f));
        RelativeLayout.LayoutParams param_logo = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        param_logo.topMargin = logoHeight;
        logoView.setLayoutParams(param_logo);
    }

    /**
     * adSlot is nulled so that loadAd builds a fresh slot using the current posId instead of
     * reusing the old one.
     */
    private void reset() {
        loadedAds.clear();
        adSlot = null;
        loadAd();
    }

    /**
     * A new slot and native instance are created only when either one is missing. A new listener
     * is built on every call, and it captures retry and queue handling.
     */
    private void loadAd() {
        if (posId.isEmpty()) {
            return;
        }
        if (adNative == null || adSlot == null) {
            try {
                // If this throws, the failure is reported and adNative stays null. The slot is
                // still built, but no request is sent below.
                adNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorEvent.report("createAdNative-游戏内插屏", 0, e.getMessage());
            }

            adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(720, 380)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1)
                    .setUserID("user123")
                    .build();

            Logger.d("gamesdk_InterAD", "initAd mTTPosId: " + posId);
        }

        // Both callbacks use the fields, not captured locals. A reset or release between request
        // and callback therefore changes what they act on.
        adListener = new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.d("gamesdk_InterAD", "loadH5Interaction onError - code: " + code + " message: " + message);

                // Retries reuse the same slot and listener. After three failed retries the counter
                // resets, the ad is marked unavailable and the error is reported.
                if (retryCount < 3) {
                    retryCount++;

                    if (null != adNative) {
                        adNative.loadNativeAd(adSlot, adListener);
                    }
                } else {
                    retryCount = 0;
                    adReady = false;
                    reportAd((byte) 21);
                    H5ErrorEvent.report("onError-游戏内插屏", code, message);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // An empty result only clears readiness. No retry is made here.
                if (list == null || list.size() <= 0) {
                    adReady = false;
                    return;
                }
                // New ads join any still queued. showNextAd then binds the oldest one, which is
                // not necessarily from this batch.
                loadedAds.addAll(list);
                for (TTNativeAd ad : loadedAds) {
                    Logger.d("gamesdk_InterAD", "loadH5Interaction onNativeAdLoad mTTPosId: " + posId + " size: " + ad.getTitle());
                }
                showNextAd();
            }
        };

        if (null != adNative) {
            adNative.loadNativeAd(adSlot, adListener);
        }

        // Clears the counter, so each fresh load gets its own three retries.
        retryCount = 0;
    }

    /**
     * Registers the container and its six content views with the SDK for click and show tracking.
     * The same list is passed as both the click views and the creative views.
     */
    private void registerInteraction(TTNativeAd ad) {
        // Reset for each newly registered ad, so its first show is reported even if an earlier ad
        // was already reported.
        adShown = false;

        List<View> views = new ArrayList<>();
        views.add(adImageView);
        views.add(downloadButton);
        views.add(detailButton);
        views.add(iconView);
        views.add(titleView);
        views.add(descriptionView);
        ad.registerViewForInteraction(container, views, views, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                Logger.d("gamesdk_InterAD", "onAdClicked");
                String title = "";
                if (null != ttNativeAd) {
                    title = ttNativeAd.getTitle();
                }
                reportAdEvent((byte) 2, title);
                ConfigManager.recordGameAdAction(gameId, 5, 2);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                Logger.d("gamesdk_InterAD", "onAdCreativeClick");
                String title = "";
                if (null != ttNativeAd) {
                    title = ttNativeAd.getTitle();
                }
                reportAdEvent((byte) 2, title);
                ConfigManager.recordGameAdAction(gameId, 5, 2);
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                String title = "";
                if (null != ttNativeAd) {
                    title = ttNativeAd.getTitle();
                }

                // The SDK can call onAdShow more than once. Only the first call after registration
                // is reported and recorded, and later calls are just logged.
                if (!adShown) {
                    adShown = true;
                    Logger.d("gamesdk_InterAD", "onAdShow mTTPosId: " + posId);
                    reportAdEvent((byte) 1, title);
                    ConfigManager.recordGameAdAction(gameId, 5, 1);
                } else {
                    Logger.d("gamesdk_InterAD", "onAdShow and not report");
                }
            }
        });
    }

    private void reportAd(byte actionId) {
        reportAdEvent(actionId, "");
    }

    /**
     * Every report carries the game name, slot id, the ad title (empty when unknown) and fixed
     * placement labels.
     */
    private void reportAdEvent(byte actionId, String title) {
        AdActionEvent adActionEvent = new AdActionEvent();
        adActionEvent.report(gameName,
                posId, title, actionId,
                "游戏内插屏",
                gameName,
                "插屏",
                "今日头条");
    }

    /**
     * Fills the views from the ad. Only the first image of the image list is used, and an image is
     * loaded only when its URL is non-empty. Any exception is swallowed, so the views may be only
     * partly updated.
     */
    private void bindAdData(TTNativeAd ad) {
        if (ad == null) {
            return;
        }

        try {
            Logger.d("gamesdk_InterAD", "bindTouTiaoAd mTTPosId: " + posId);

            if (null != ad.getIcon() && !TextUtils.isEmpty(ad.getIcon().getImageUrl())) {
                ImageLoader4.load(AppContextHolder.getContext(), ad.getIcon().getImageUrl(), iconView);
            }
            if (ad.getImageList() != null && ad.getImageList().size() > 0) {
                if (!TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                    ImageLoader4.load(AppContextHolder.getContext(), ad.getImageList().get(0).getImageUrl(), adImageView);
                }
            }

            descriptionView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());

            logoView.setImageBitmap(ad.getAdLogo());

            // 4: download-type interaction
            if (ad.getInteractionType() == 4) {
                downloadButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether an ad is now visible. The activity argument is not used by the code shown.
     */
    public boolean showAd(Activity activity) {
        if (hasAdPriority()) {
            return applyVisibility(activity);
        }
        return false;
    }

    /**
     * With no ready ad the container is set to GONE and a not-ready event is reported. Otherwise
     * it becomes visible.
     */
    private boolean applyVisibility(Activity activity) {
        container.setVisibility(adReady ? View.VISIBLE : View.GONE);
        if (!adReady) {
            reportAd((byte) 4);
        }
        return adReady;
    }

    /**
     * Returns true only when a visible container was hidden. Hiding it also advances to the next
     * ad, just like the close button.
     */
    public boolean closeIfShowing() {
        if (container == null) {
            return false;
        }
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            showNextAd();
            return true;
        }
        return false;
    }

    /**
     * Empty queue: readiness is cleared and more ads are requested. The existing native, slot and
     * listener are reused when all three exist, otherwise loadAd rebuilds them. Non-empty queue:
     * the head is bound and registered, then removed.
     */
    private void showNextAd() {
        try {
            if (null == loadedAds || loadedAds.size() <= 0) {
                adReady = false;

                if (null != adNative && null != adSlot && adListener != null) {
                    adNative.loadNativeAd(adSlot, adListener);
                    retryCount = 0;
                } else {
                    loadAd();
                }
            } else {
                // adReady is set before binding. bindAdData swallows its own errors, so the ad
                // counts as ready even if some views failed to update.
                adReady = true;
                final TTNativeAd ad = loadedAds.get(0);
                bindAdData(ad);
                registerInteraction(ad);
                loadedAds.remove(ad);
                retryCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the SDK objects. A later showNextAd with an empty queue falls through to loadAd, which
     * creates them again, because adNative is then null.
     */
    public void release() {
        adSlot = null;
        adNative = null;
        adListener = null;
    }
}

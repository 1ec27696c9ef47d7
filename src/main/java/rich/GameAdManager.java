/*
 * Coordinates the ads of one game screen. A rewarded video is driven directly through the ad SDK.
 * Express or native banners, express or native interstitials, and full-screen videos are handled
 * by helper objects created on first load. Construction resolves the game's ad ids with global
 * fallbacks, reads per-game switches and the interstitial probability, creates the SDK client, and
 * builds one reward listener that is attached to each loaded video. Load methods prepare ads ahead
 * of time; show methods use what is ready and otherwise fall back to another type or start a load.
 * Methods that load or show a single ad type first check that the activity is alive.
 */
package rich;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.bean.H5Extend;

public class GameAdManager {
    private Activity activity;
    /**
     * Built once for the reward video id and reused by every reward load; cleared only in release.
     */
    private AdSlot adSlot;
    private TTAdNative adNative;
    private String gameName;
    private String gameId;
    private String rewardVideoId;
    private String fullVideoId;
    private String expressInteractionId;
    private ViewGroup bannerContainer;
    private ViewGroup interactionContainer;
    /**
     * Replaced by each showRewardAd call and read by the shared reward listener, so callbacks go
     * to the caller of the latest show.
     */
    private RewardAdCallback rewardCallback;
    /**
     * Compared with a draw from RandomUtil.nextInt(100). 100 or more means interstitials only, 0
     * or less means full-screen only, and values between mix the two.
     */
    private int interactionAdProbability;
    /**
     * Only the value 1 enables a banner kind. When both kinds are enabled and configured,
     * loadBannerAd picks the express banner.
     */
    private int showNativeBanner;
    private int showExpressBanner;

    /**
     * The loaded video not yet shown. It is set when a load succeeds and cleared when that ad
     * closes, so null means nothing is ready to show.
     */
    private TTRewardVideoAd rewardVideoAd;
    private FullScreenVideoAd fullScreenAd;
    private ExpressBannerAd expressBannerAd;
    private NativeBannerAd bannerAd;
    private NativeInterstitialAd interactionAd;
    private ExpressInteractionAd expressInteractionAd;

    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;

    /**
     * All setup happens in initAd; no ad is loaded until a load method is called.
     */
    public GameAdManager(Activity activity, GameInfo gameInfo, ViewGroup bannerAdContainer, ViewGroup interactionAdContainer) {
        initAd(activity, gameInfo, bannerAdContainer, interactionAdContainer);
    }

    /**
     * Ids and containers are stored before the activity check. With a dead activity the fields are
     * set, but no config is read and no client or listener is created.
     */
    private void initAd(Activity activity, GameInfo gameInfo, ViewGroup bannerAdContainer, ViewGroup interactionAdContainer) {
        this.activity = activity;
        this.gameName = gameInfo.getName();
        this.gameId = gameInfo.getGameId();
        resolveAdIds(gameInfo);
        this.bannerContainer = bannerAdContainer;
        this.interactionContainer = interactionAdContainer;

        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "initAd error activity is null");
            return;
        }

        // With the default of 0, loadInterstitialAd and showInteractionOrFullScreenAd use
        // full-screen videos only.
        this.interactionAdProbability = ConfigManager.getConfig(this.gameId, "interaction_ad_probability", 0, int.class);

        /*是否展示原生banner*/
        this.showNativeBanner = ConfigManager.getConfig(this.gameId, "show_native_banner", 1, int.class);
        /*是否开启广告banner*/
        this.showExpressBanner = ConfigManager.getConfig(this.gameId, "show_express_banner", 1, int.class);

        Logger.info("gamesdk_TTGameAd", "initAd gameId: " + this.gameId +
                " mInteractionAdProbability: " + this.interactionAdProbability +
                " mShowNativeBanner: " + this.showNativeBanner +
                " mShowExpressBanner: " + this.showExpressBanner);
        // A failure is reported and adNative stays null. loadRewardAd then logs an error and
        // returns without loading.
        try {
            adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
            AdErrorReporter.report("createAdNative-游戏激励视频", 0, e.getMessage());
        }

        // A second fallback to the global id. If the id is still empty, no reward listener is
        // built and loadRewardAd reports event 28 and returns.
        if (TextUtils.isEmpty(rewardVideoId)) {
            rewardVideoId = AdConfig2.getRewardVideoId();
        }

        // Built once per manager. Its two flags live in this listener and are reset on each show,
        // so they describe only the current video.
        if (!TextUtils.isEmpty(rewardVideoId) && rewardInteractionListener == null) {
            rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                boolean videoCompleted = false;
                boolean barClicked = false;
                @Override
                public void onAdShow() {
                    this.videoCompleted = false;
                    this.barClicked = false;
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);
                    reportAdEvent((byte) 1);
                    ConfigManager.recordAdAction(gameId, 1, 1);
                    if (rewardCallback != null) {
                        rewardCallback.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onAdVideoBarClick");
                    // The first bar click of a video adds one extra event. Every click reports the
                    // click event and records the action.
                    if (!barClicked) {
                        reportAdEvent((byte) 5);
                    }
                    barClicked = true;
                    reportAdEvent((byte) 2);
                    ConfigManager.recordAdAction(gameId, 1, 2);
                }

                @Override
                public void onAdClose() {
                    // When the game activity has set its clear flag, the flag is reset and only
                    // onAdClose is delivered. Otherwise the close is recorded, onAdClose fires,
                    // and onVideoEnd follows if the video was neither completed nor verified.
                    // Example: a video skipped early reaches here with videoCompleted false, so
                    // the caller gets onSkippedVideo, then onAdClose, then onVideoEnd.
                    boolean clearTTRewardFlag =  (activity instanceof H5GameActivity) && (((H5GameActivity) activity).isClearTTRewardFlag());
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onAdClose clearTTRewardFlag: " + clearTTRewardFlag);
                    if (clearTTRewardFlag) {
                        ((H5GameActivity) activity).setClearTTRewardFlag(false);
                        reportAdEvent((byte) 29);
                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                    } else {
                        reportAdEvent((byte) 20);
                        ConfigManager.recordAdAction(gameId, 1, 3);
                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                        if (!videoCompleted) {
                            reportAdEvent((byte) 27);
                            if (rewardCallback != null) {
                                rewardCallback.onVideoEnd();
                            }
                        }
                    }
                    // The finished ad is detached and dropped before the reload. showRewardAd
                    // therefore sees null until the next load succeeds.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.setRewardAdInteractionListener(null);
                        rewardVideoAd = null;
                    }
                    loadRewardAd();
                }

                @Override
                public void onVideoComplete() {
                    // onVideoEnd is delivered here, so the close handler does not send it a second
                    // time.
                    this.videoCompleted = true;
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoComplete");
                    reportAdEvent((byte) 22);
                    if (rewardCallback != null) {
                        rewardCallback.onVideoEnd();
                    }
                }

                @Override
                public void onVideoError() {
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoError");
                    reportAdEvent((byte) 26);
                    if (rewardCallback != null) {
                        rewardCallback.onVideoError();
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    // Verification counts as completion, so a later close skips the extra
                    // onVideoEnd even if onVideoComplete never arrived.
                    this.videoCompleted = true;
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onRewardVerify verify: " +
                            rewardVerify + " amount: " + rewardAmount + " name: " + rewardName);
                    reportAdEvent((byte) 23);
                }

                @Override
                public void onSkippedVideo() {
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd has onSkippedVideo");
                    reportAdEvent((byte) 25);
                    if (rewardCallback != null) {
                        rewardCallback.onSkippedVideo();
                    }
                }
            };
        }
    }

    /**
     * Each of the three ids takes the game's own value when non-empty and the global config value
     * otherwise. With no gameInfo, all three come from config.
     */
    private void resolveAdIds(GameInfo gameInfo) {
        if (gameInfo == null) {
            rewardVideoId = AdConfig2.getRewardVideoId();
            fullVideoId = AdConfig2.getFullVideoId();
            expressInteractionId = AdConfig2.getExpressInteractionId();
            return;
        }
        H5Extend h5Extend = gameInfo.getH5Extend();
        String rewardVideo = h5Extend != null ? gameInfo.getH5Extend().getRewardVideoID() : null;
        if (TextUtils.isEmpty(rewardVideo)) {
            rewardVideoId = AdConfig2.getRewardVideoId();
        } else {
            rewardVideoId = rewardVideo;
        }

        String fullVideo = gameInfo.getH5Extend() != null ? gameInfo.getH5Extend().getFullVideoID() : null;
        if (TextUtils.isEmpty(fullVideo)) {
            fullVideoId = AdConfig2.getFullVideoId();
        } else {
            fullVideoId = fullVideo;
        }
        String expressInteraction = gameInfo.getH5Extend() != null ? gameInfo.getH5Extend().getExpressInteractionID() : null;
        if (TextUtils.isEmpty(expressInteraction)) {
            expressInteractionId = AdConfig2.getExpressInteractionId();
        } else {
            expressInteractionId = expressInteraction;
        }
    }

    /**
     * 加载激励视频
     */
    public void loadRewardAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadRewardAd activity destroyed");
            return;
        }

        Logger.debug("gamesdk_TTGameAd", "loadRewardAd mRewardVideoADId: " + rewardVideoId);
        //视频广告id为空时上报后直接return
        if (TextUtils.isEmpty(rewardVideoId)) {
            reportAdEvent((byte) 28);
            return;
        }
        // The slot captures the reward id at its first build and is reused afterwards.
        if (adSlot == null) {
            Logger.debug("gamesdk_TTGameAd", "loadRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);
            adSlot = new AdSlot.Builder()
                    .setCodeId(rewardVideoId)  //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("增加玩游戏次数")  //奖励的名称
                    .setRewardAmount(1)  //奖励的数量
                    .setUserID("")//用户id
                    .setMediaExtra("") //附加参数
                    .setOrientation(1) //期望视频的播放方向
                    .build();
        }

        // Also reached when the client could not be created in initAd; in that case no reward
        // video is ever loaded.
        if (adNative == null) {
            Logger.error("gamesdk_TTGameAd", "loadRewardAd init mTTAdNative is null");
            return;
        }

        //加载广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.error("gamesdk_TTGameAd", "loadRewardAd onError code: " + code + " message: " + message);
                reportAdEvent((byte) 21);
                AdErrorReporter.report("onError-游戏激励视频", code, message);
                try {
                    // With this global switch on, a failed reward load starts a full-screen load,
                    // so showRewardAd has something to substitute.
                    boolean replaceADSwitch = ConfigManager.getConfig("", "replace_rewardvideo", false, boolean.class);  //默认false
                    if (replaceADSwitch) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    Logger.error("gamesdk_TTGameAd", "loadRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRewardVideoCached() {
                Logger.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd videoAd) {
                Logger.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoAdLoad");
                // Only the latest loaded ad is kept. The shared listener is attached now, so this
                // ad's callbacks update this manager's fields.
                rewardVideoAd = videoAd;

                rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
            }
        });

    }

    /**
     * 展示激励视频
     */
    public boolean showRewardAd(RewardAdCallback rewardCallback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showTTRewardAd activity destroyed");
            return false;
        }

        // The callback is stored and event 3 is reported for every attempt, even when nothing is
        // ready.
        this.rewardCallback = rewardCallback;
        reportAdEvent((byte) 3);
        // No video is ready. With the switch on, a full-screen video may stand in, wrapped so that
        // only onAdClose reaches the stored callback. In every case a reward load is started and
        // false is returned, even when the substitute did show.
        if (rewardVideoAd == null) {
            boolean replaceADSwitch = ConfigManager.getConfig("", "replace_rewardvideo", false, boolean.class);  //默认false
            boolean showFullScreenAdRes = false;
            if (replaceADSwitch) {
                showFullScreenAdRes = showFullScreenAdWithCallback(true, new RewardAdCallback() {
                    @Override
                    public void onAdClose() {
                        if (GameAdManager.this.rewardCallback != null) {
                            GameAdManager.this.rewardCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoEnd() {
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            // The toast appears only when no substitute ad was shown.
            if (!showFullScreenAdRes) {
                Toast.makeText(activity, "暂无广告", Toast.LENGTH_LONG).show();
            }
            Logger.info("gamesdk_TTGameAd", "showTTRewardAd replaceRewardADSwitch: " + replaceADSwitch
            + " showFullScreenAdRes: " + showFullScreenAdRes);
            reportAdEvent((byte) 4);
            loadRewardAd();
            return false;
        }
        rewardVideoAd.showRewardVideoAd(activity);
        return true;
    }

    //----------------------------------------------banner广告-----------------------------------------------
    public void loadBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadBannerAd activity destroyed");
            return;
        }

        // The express banner is used whenever its id is set and its switch is 1. The native banner
        // is tried only otherwise, so each call loads at most one kind.
        String playerBannerADId = AdConfig2.getExpressBannerId();
        if (!TextUtils.isEmpty(playerBannerADId) && showExpressBanner == 1) {
            if (expressBannerAd == null) {
                expressBannerAd = new ExpressBannerAd(activity);
                expressBannerAd.setContainer(bannerContainer);
            }
            expressBannerAd.loadExpressBanner(playerBannerADId, gameName, gameId);
        } else {
            String bannerInfoData = AdConfig2.getNativeBannerData();
            if (!TextUtils.isEmpty(bannerInfoData) && showNativeBanner == 1) {
                if (bannerAd == null) {
                    bannerAd = new NativeBannerAd();
                    bannerAd.setContainer(bannerContainer);
                }
                bannerAd.loadBanner(bannerInfoData, gameName, gameId);
            }
        }
    }

    public boolean showBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showBannerAd activity destroyed");
            return false;
        }

        // The express helper takes priority over the native one. If neither exists yet, a load
        // starts and false is returned, so the first show call only prepares a banner.
        if (expressBannerAd != null) {
            return expressBannerAd.showBanner();
        } else if (bannerAd != null) {
            return bannerAd.showBanner();
        }
        loadBannerAd();
        return false;
    }

    public void hideBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "hideBannerAd activity destroyed");
            return;
        }

        if (expressBannerAd != null) {
            expressBannerAd.hideBanner();
        } else if (bannerAd != null) {
            bannerAd.hideBanner();
        } else if (bannerContainer != null){
            bannerContainer.setVisibility(View.GONE);
        }
    }


    //-----------------------------------------插屏广告-----------------------------------------------------


    public void loadInterstitialAd() {
        // Loads only what showInteractionOrFullScreenAd can pick. For a probability strictly
        // between 0 and 100, both kinds are loaded so each can back up the other.
        if (interactionAdProbability >= 100) {
            loadInteractionAd();
        } else if (interactionAdProbability <= 0) {
            loadFullScreenAd();
        } else {
            loadInteractionAd();
            loadFullScreenAd();
        }

    }

    public boolean showInteractionOrFullScreenAd() {
        if (interactionAdProbability >= 100) {
            return showInteractionAd();
        } else if (interactionAdProbability <= 0) {
            return showFullScreenAd();
        } else {
            // Example: with probability 30, a draw below 30 tries the interstitial first and falls
            // back to full-screen. Any other draw tries full-screen first and falls back to the
            // interstitial.
            if (RandomUtil.nextInt(100) < interactionAdProbability) {
                if (!showInteractionAd()) {
                    return showFullScreenAd();
                } else {
                    return true;
                }
            } else {
                if (!showFullScreenAd()) {
                    return showInteractionAd();
                } else {
                    return true;
                }
            }
        }
    }

    private boolean loadInteractionAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadRealInteractionAd activity destroyed");
            return false;
        }

        // The express interstitial is used whenever its id is set. The native one needs both a
        // container and config data and returns false without either. True means a load was
        // requested, not that an ad is ready.
        if (!TextUtils.isEmpty(expressInteractionId)) {
            if (expressInteractionAd == null) {
                expressInteractionAd = new ExpressInteractionAd(activity);
            }
            expressInteractionAd.loadAd(expressInteractionId, gameName, gameId);
            return true;
        } else {
            if (interactionContainer == null) {
                Logger.info("gamesdk_TTGameAd", "loadInteractionAd error mInteractionAdContainer is null");
                return false;
            }

            String data = AdConfig2.getNativeInteractionData();
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            Logger.debug("gamesdk_TTGameAd", "loadInteractionAd data: ");
            if (interactionAd == null) {
                interactionAd = new NativeInterstitialAd(interactionContainer);
            }
            // An exception from setAdParams is only printed, and the method still returns true.
            try {
                interactionAd.setAdParams(data, gameName, gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private boolean showInteractionAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showRealInteractionAd activity destroyed");
            return false;
        }

        // The express branch returns true right after calling showAd; the native branch returns
        // the helper's own result. With neither helper, a load starts and false is returned.
        if (expressInteractionAd != null) {
            expressInteractionAd.showAd();
            return true;
        } else if (interactionAd != null) {
            return interactionAd.showAd(activity);
        } else {
            Logger.info("gamesdk_TTGameAd", "showTrulyInteractionAd fail to reload InteractionAd");
            loadInteractionAd();
        }
        return false;
    }

    /**
     * Considers only the native interstitial and returns false when it was never created.
     */
    public boolean closeInteractionAdIfShowing() {
        return interactionAd != null && interactionAd.closeIfShowing();
    }


    //-----------------------------------------全屏广告---------------------------------------------------

    private void loadFullScreenAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadFullScreenAD activity destroyed");
            return;
        }

        if (TextUtils.isEmpty(fullVideoId)) {
            Logger.info("gamesdk_TTGameAd", "loadFullScreenAD fullScreenAdID is null");
            return;
        }
        // The helper is created once and reused; every call asks it to load again with the same
        // id.
        if (fullScreenAd == null) {
            fullScreenAd = new FullScreenVideoAd(activity);
        }
        fullScreenAd.loadAd(fullVideoId, gameName, gameId);

    }

    private boolean showFullScreenAd() {
        return showFullScreenAdWithCallback(false, null);
    }

    /**
     * The flag and callback are passed straight to the helper. When no helper exists yet, a load
     * starts and false is returned, so a show before any load cannot succeed.
     */
    private boolean showFullScreenAdWithCallback(boolean callbackInRewardVideo, RewardAdCallback callback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showFullScreenAD activity destroyed");
            return false;
        }

        if (fullScreenAd != null) {
            boolean showRes = fullScreenAd.showAd(callbackInRewardVideo, callback);
            Logger.info("gamesdk_TTGameAd", "showFullScreenAD showRes: " + showRes);
            return showRes;
        }
        Logger.info("gamesdk_TTGameAd", "showFullScreenAD fail to reload fullScreeAd");
        loadFullScreenAd();
        return false;
    }

    //-------------------------------------------------上报广告事件日志------------------------------------------------
    private void reportAdEvent(byte actionType) {
        // Every event from this manager comes from the reward video path and is tagged with
        // rewardVideoId and the game name.
        AdActionEvent event = new AdActionEvent();
        event.report(gameName, rewardVideoId, "", actionType,
                "游戏激励视频", gameName,
                "激励视频", "今日头条");
    }

    /**
     * After release the activity is null, so each method that checks it returns early. Ids,
     * containers and config values are kept, and the reward listener is not rebuilt.
     */
    public void release() {
        activity = null;
        adSlot = null;
        adNative = null;
        rewardInteractionListener = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
        if (fullScreenAd != null) {
            fullScreenAd.release();
            fullScreenAd = null;
        }
        if (expressBannerAd != null) {
            expressBannerAd.release();
            expressBannerAd = null;
        }
        if (expressInteractionAd != null) {
            expressInteractionAd.release();
            expressInteractionAd = null;
        }
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        if (interactionAd != null) {
            interactionAd.release();
            interactionAd = null;
        }
    }
}

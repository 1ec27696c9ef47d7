/*
 * Process-wide pool of template feed ads shared by all game-list rows. Rows register through
 * showAd. The positions, callbacks and shownFlags lists run in parallel, indexed in the order that
 * positions first ask, and the i-th loaded ad belongs to the i-th registered position. loadAd
 * requests batches from the SDK and appends them to ads. notifyAds hands each newly covered, not
 * yet served position its ad, and asks for more while the pool is smaller than needLoadSize or the
 * number of registered positions. destroy releases the ads and resets the pool, so the next load
 * rebuilds its request.
 */
package rich;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程广告管理
 */
public class ExpressFeedAdManager {

    private static ExpressFeedAdManager instance;
    /**
     * Grows only by appending whole batches and is cleared only by destroy.
     */
    private List<TTNativeExpressAd> ads = new ArrayList<>();
    private List<ExpressAdCallback> callbacks = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();
    private AdSlot adSlot;
    private TTAdNative adNative;
    /**
     * Set just before a request and cleared in both listener callbacks; showAd checks it to avoid
     * starting a second request.
     */
    private boolean loading = false;
    private int needLoadSize;
    /**
     * Limits retries to one per failure streak; it is reset on success and when giving up.
     */
    private int retryCount = 0;
    private String codeId;

    private ExpressFeedAdManager() {
    }

    public static ExpressFeedAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressFeedAdManager.class) {
                if (instance == null) {
                    instance = new ExpressFeedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param size 需要广告的数量
     */
    public void setNeedLoadSize(int size) {
        // Stores the target and starts loading at once, before any row has asked.
        this.needLoadSize = size;
        loadAd(); // 先拉广告
    }

    /**
     * 拉取广告
     */
    public void loadAd() {
        // Cleared first so that an early return below never leaves the flag set.
        loading = false;
        boolean gameListAdSwitch = ConfigManager.getValue("", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            Logger.info("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }
        // Read on every call, but the slot is built only once, so a changed id takes effect only
        // after destroy.
        codeId = AdConfig2.getGameListExpressFeedId();
        if (TextUtils.isEmpty(codeId)) {
            Logger.info("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }
        // The slot is built once per pool lifetime, and each request asks for 3 ads.
        if (adSlot == null) {
            // Width defaults to the screen width minus 30 (1080 gives 1050), or to 330 if that is
            // not positive. A configured size replaces both width and height; otherwise height
            // stays 0.
            float expressWidth = DisplayUtils.getScreenWidth(AppContextHolder.getContext()) - 30;
            float expressHeight = 0;
            if (expressWidth <= 0) {
                expressWidth = 330f;
            }
            if (AdConfig2.getGameListExpressSize() != null) {
                expressHeight = AdConfig2.getGameListExpressSize().getHeight();
                expressWidth = AdConfig2.getGameListExpressSize().getWidth();
            }
            //模板广告需要设置期望的广告大小
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .setImageAcceptedSize(600, 150)
                    .setAdCount(3)
                    .build();
        }
        if (adNative == null) {
            try {
                // If creation fails, the failure is reported and this load ends with loading still
                // false.
                adNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorEvent.report("createAdNative-游戏列表信息流", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        loading = true;
        Logger.info("gamesdk_expressFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needLoadSize);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Logger.error("gamesdk_expressFeedAdM", "loadAd onError mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // One retry is made, and only while some registered position still lacks an ad.
                // Otherwise the counter is reset and the failure is reported with type 21.
                if (retryCount < 1 && ads.size() < callbacks.size()) { // 1次
                    retryCount++;
                    loadAd();
                } else {
                    retryCount = 0;
                    reportLoadError((byte) 21);
                    H5ErrorEvent.report("onError-游戏列表信息流", code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loading = false;
                // An empty result is retried once, as an error is.
                if (list == null || list.size() == 0) {
                    Logger.info("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad empty ad");
                    if (retryCount < 1) {
                        retryCount++;
                        loadAd();
                    } else {
                        // When the retry also comes back empty, the counter is reset and nothing
                        // is reported.
                        retryCount = 0;
                    }
                    return;
                }
                retryCount = 0;
                ads.addAll(list);
                if (DebugConfig.isDebug()) {
                    Logger.info("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + ads.size());
                }
                notifyAds();
            }
        });
    }

    public void showAd(int position, ExpressAdCallback callback) {
        if (callback == null) {
            return;
        }
        // Looks up the registration index of this position, which is also the index of its ad in
        // ads.
        int index = positions.indexOf(position);
        if (index > -1) {
            if (DebugConfig.isDebug()) {
                Logger.debug("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            }
            // The ad is handed over at once if the pool already reaches this index. Otherwise a
            // load starts unless one is running, and notifyAds later delivers to the callback
            // stored at first registration, not to this call's callback.
            if (ads.size() > index) {
                callback.onAdLoaded(ads.get(index));
                shownFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        } else {
            positions.add(position);
            callbacks.add(callback);
            shownFlags.add(false);
            // This is always the last index, since the position was absent before being appended.
            int newPosition = positions.indexOf(position);
            if (DebugConfig.isDebug()) {
                Logger.debug("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + newPosition + " size: " + ads.size());
            }
            if (ads.size() > newPosition) {
                callback.onAdLoaded(ads.get(newPosition));
                shownFlags.set(newPosition, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        }
    }


    /**
     * Example: with 4 registered positions, needLoadSize 2 and a first batch of 3 ads, indexes 0
     * to 2 get their ads and, because 3 < 4, another batch is requested. A second batch of 3
     * serves index 3, and at 6 ads loading stops.
     */
    private void notifyAds() {
        int adSize = ads.size();
        int size = callbacks.size();
        if (size > 0) {
            for (int i = 0; i < adSize && i < size; i++) {
                // Already-served positions are skipped, so no callback fires twice from here.
                if (!shownFlags.get(i)) {
                    if (DebugConfig.isDebug()) {
                        Logger.debug("gamesdk_expressFeedAdM", "updateAd position: " + String.valueOf(positions.get(i)) + " size: " + adSize);
                    }
                    callbacks.get(i).onAdLoaded(ads.get(i));
                    shownFlags.set(i, true);
                }
            }
        }
        if (adSize < needLoadSize || adSize < size) {
            loadAd();
        }
    }

    /**
     * needLoadSize, loading and retryCount are left unchanged; the next loadAd builds a new slot
     * and SDK client from the current config.
     */
    public void destroy() {
        Logger.debug("gamesdk_expressFeedAdM", "destroyAd");
        for (TTNativeExpressAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
        callbacks.clear();
        positions.clear();
        shownFlags.clear();
        adSlot = null;
        adNative = null;
    }

    public interface ExpressAdCallback {

        void onAdLoaded(TTNativeExpressAd ad);
    }

    /**
     * 上报广告拉取失败
     */
    private void reportLoadError(byte type) {
        // Reports using the code id read by the most recent loadAd.
        new AdActionEvent().report("", codeId, "", type, "游戏列表信息流", "游戏列表信息流", "模板信息流", "今日头条");
    }
}

/*
 * Process-wide pool of native feed ads for game-list rows, working like the template pool. Rows
 * register through showAd in the parallel positions, callbacks and shownFlags lists, and the i-th
 * loaded ad goes to the i-th registered position. Loading continues while the pool is smaller than
 * needLoadSize or the number of registered positions. It differs in its request, which has reward
 * and user fields and no express size; in how empty results are handled; and in destroy, which
 * only drops the pooled ads.
 */
package rich;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程广告管理
 */
public class FeedAdManager {

    private static FeedAdManager instance;
    /**
     * Ads are appended in load order; destroy drops them without calling any release method on
     * them.
     */
    private List<TTFeedAd> ads = new ArrayList<>();
    private List<FeedAdCallback> callbacks = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();
    private AdSlot adSlot;
    private TTAdNative adNative;
    private boolean loading = false;
    private int needLoadSize; // 广告位数量
    private int retryCount = 0;
    private String codeId;

    private FeedAdManager() {
    }

    public static FeedAdManager getInstance() {
        if (instance == null) {
            synchronized (FeedAdManager.class) {
                if (instance == null) {
                    instance = new FeedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param size 需要广告的数量
     */
    public void setNeedLoadSize(int size) {
        // Stores the target count, then loads immediately.
        this.needLoadSize = size;
        loadAd(); // 先拉广告
    }

    /**
     * 拉取广告
     */
    public void loadAd() {
        // Cleared first so that an early return leaves no request marked as running.
        loading = false;
        boolean gameListAdSwitch = ConfigManager.getValue("", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            Logger.info("gamesdk_ttListFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }
        codeId = AdConfig2.getGameListFeedId();
        if (TextUtils.isEmpty(codeId)) {
            Logger.info("gamesdk_ttListFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }
        // Built once with the code id current at the first load, so a new id takes effect only
        // after destroy. Each request asks for 3 ads with fixed reward and user values.
        if (adSlot == null) {
            // 创建广告请求参数AdSlot
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(3)
                    .setUserID("user123")//用户id
                    .build();
        }

        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorEvent.report("createAdNative-游戏列表信息流", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        // Marks a request in flight; both listener callbacks clear it.
        loading = true;
        Logger.info("gamesdk_ttListFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needLoadSize);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Logger.error("gamesdk_ttListFeedAdM", "loadAd onError" +
                        "mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // One retry, and only while registered positions outnumber loaded ads; otherwise
                // the counter is reset and a load error is reported.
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
            public void onFeedAdLoad(List<TTFeedAd> list) {
                loading = false;
                // The counter is zeroed before the empty check, so empty results are not counted;
                // each one starts a new load directly.
                retryCount = 0;
                if (list == null || list.size() == 0) {
                    Logger.info("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad empty ad");
                    loadAd();
                    return;
                }
                ads.addAll(list);
                Logger.info("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + ads.size());
                notifyAds();
            }
        });
    }

    public void showAd(int position, FeedAdCallback callback) {
        if (callback == null) {
            return;
        }
        // Registration index of this position; the ad at the same index in ads belongs to it.
        int index = positions.indexOf(position);
        if (index > -1) {
            Logger.debug("gamesdk_ttListFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            if (ads.size() > index) {
                callback.onFeedAdLoaded(ads.get(index));
                shownFlags.set(index, true);
            } else {
                // If the pool doesn't reach this index yet, a load starts unless one is running.
                // The ad then arrives through notifyAds on the callback stored at first
                // registration.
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
            Logger.debug("gamesdk_ttListFeedAdM", "showAd position: " + position + " newIndex: " + newPosition + " size: " + ads.size());
            if (ads.size() > newPosition) {
                callback.onFeedAdLoaded(ads.get(newPosition));
                shownFlags.set(newPosition, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        }
    }


    /**
     * Serves unserved positions up to the smaller of the two list sizes, then keeps loading while
     * ads are fewer than needLoadSize or the registered positions. Example: needLoadSize 3, 2
     * positions and a batch of 3 ads serve both positions, and since 3 is below neither, loading
     * stops.
     */
    private void notifyAds() {
        int adSize = ads.size();
        int size = callbacks.size();
        if (size > 0) {
            for (int i = 0; i < adSize && i < size; i++) {
                if (!shownFlags.get(i)) {
                    Logger.debug("gamesdk_ttListFeedAdM", "updateAd position: " + String.valueOf(positions.get(i)) + " size: " + adSize);
                    callbacks.get(i).onFeedAdLoaded(ads.get(i));
                    shownFlags.set(i, true);
                }
            }
        }
        if (adSize < needLoadSize || adSize < size) {
            loadAd();
        }
    }

    /**
     * Clears the pool and drops the slot and SDK client so the next loadAd rebuilds them;
     * needLoadSize, loading and retryCount are kept.
     */
    public void destroy() {
        Logger.debug("gamesdk_ttListFeedAdM", "destroyAd");
        ads.clear();
        callbacks.clear();
        positions.clear();
        shownFlags.clear();
        adSlot = null;
        adNative = null;
    }

    public interface FeedAdCallback {

        void onFeedAdLoaded(TTFeedAd ad);
    }

    /**
     * 上报广告拉取失败
     */
    private void reportLoadError(byte type) {
        // Reports using the code id read by the last loadAd.
        new AdActionEvent().report("", codeId, "", type, "游戏列表信息流", "游戏列表信息流", "信息流", "今日头条");
    }
}

/*
 * Shows and hides ad content for the game: native-template and banner ads load into one shared
 * FrameLayout, and rewarded videos are requested by placement key. init must run first, because
 * every other method dereferences the static activity and container it stores. showBanner and
 * showVideo each turn a string key into a case number, then turn that number into one XNSDK load
 * call, all on the UI thread. closeBanner empties and hides the same container that showBanner
 * fills.
 */
package org.cocos2dx.javascript.Framework;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.adPostion.BannerAd;
import com.quatatec.rich.adPostion.NativeTemplateAd;

import org.cocos2dx.javascript.Utils.LogUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

import rich.IB;
import rich.JB;

public class AdImpl {
    public static final String TAG = "AdImpl";

    /**
     * Activity that hosts the ads; each method posts its work through its runOnUiThread and passes
     * it to the SDK load calls.
     */
    @SuppressLint("StaticFieldLeak")
    public static Cocos2dxActivity mContext;
    /**
     * Single container shared by all banner and native-template placements, so showing one
     * placement replaces whatever the previous one left in it.
     */
    @SuppressLint("StaticFieldLeak")
    public static FrameLayout mLayAdContainer;

    /**
     * 初始化
     */
    public static void init(Cocos2dxActivity context, FrameLayout adContainer) {
        mContext = context;
        mLayAdContainer = adContainer;
    }

    /**
     * 展示banner:
     */
    public static void showBanner(final String key, final int originY) {
        LogUtils.log(TAG, "showBanner  key:   " + key);
        // View changes must happen on the UI thread, so the whole body, including the key lookup,
        // is posted there and callers may be on any thread.
        mContext.runOnUiThread(() -> {
            // The cast requires the container's parent to be a RelativeLayout; originY becomes the
            // top margin in pixels, so 600 places the ad's top edge 600 px below the parent's top.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayAdContainer.getLayoutParams();
            params.topMargin = originY;
            mLayAdContainer.setLayoutParams(params);

            // The container is made visible and emptied before the key is checked, so a null or
            // unknown key still leaves a visible, empty container.
            mLayAdContainer.setVisibility(View.VISIBLE);
            mLayAdContainer.removeAllViews();

            // One fresh IB instance per call is handed to whichever load runs.
            IB sdkNativeTemplateAdListener = new IB();
            if (key != null) {
                int type;
                // Keys map to case numbers first; for example, "Speedup" gives 3, which the second
                // switch turns into the SPEED_WINDOW template.
                switch (key) {
                    case "CountdownGold":
                        type = 0;
                        break;
                    case "Speedup":
                        type = 3;
                        break;
                    case "OfflineEarning":
                        type = 5;
                        break;
                    case "LackofGold":
                        type = 1;
                        break;
                    case "LevelUpNewCar":
                        type = 2;
                        break;
                    case "LevelRedpacket":
                        type = 4;
                        break;
                    case "FreeBox":
                        type = 6;
                        break;
                    default:
                        type = -1;
                        break;
                }

                switch (type) {
                    case 0:
                        XNSDK.getInstance().loadMidasNativeTemplate(mContext, NativeTemplateAd.COUNT_DOWN, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    case 1:
                        XNSDK.getInstance().loadMidasNativeTemplate(mContext, NativeTemplateAd.GOLD_SHORTAGE, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    case 2:
                        XNSDK.getInstance().loadMidasNativeTemplate(mContext, NativeTemplateAd.UPDATE_WINDOW, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    case 3:
                        XNSDK.getInstance().loadMidasNativeTemplate(mContext, NativeTemplateAd.SPEED_WINDOW, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    // "LevelRedpacket" is the only key that loads a banner ad instead of a native
                    // template, into the same container.
                    case 4:
                        XNSDK.getInstance().loadMidasBannerAd(mContext, BannerAd.BANNER_AD_POSITION_LEVEL, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    case 5:
                        XNSDK.getInstance().loadMidasNativeTemplate(mContext, NativeTemplateAd.GOLD_OFFLINE, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    case 6:
                        XNSDK.getInstance().loadMidasNativeTemplate(mContext, NativeTemplateAd.FREE_BOX, mLayAdContainer, sdkNativeTemplateAdListener);
                        break;
                    // Reached for any key not listed above, which maps to -1; nothing is loaded.
                    default:
                        Log.e(TAG, "BannerAdPlace 不展示" + key);
                        break;

                }
            } else {
                Log.e(TAG, "Error BannerAdPlace key null");
            }
        });
    }

    /**
     * 关闭banner
     */
    public static void closeBanner() {
        // INVISIBLE rather than GONE keeps the container's space in the layout; showBanner makes
        // it visible again.
        mContext.runOnUiThread(() -> {
            mLayAdContainer.removeAllViews();
            mLayAdContainer.setVisibility(View.INVISIBLE);
        });
    }


    /**
     * 展示视频
     */
    public static void showVideo(final String key) {
        LogUtils.log(TAG, "showVideo: key----> " + key);
        // Video keys differ from the banner keys: "LevelUpNewCar", "LevelRedpacket" and
        // "CountdownGold" have no video, and "AddTurnplateTicket" exists only here.
        mContext.runOnUiThread(() -> {
            JB sdkRewardAdListener = new JB();
            int type;
            switch (key) {
                case "FreeBox":
                    type = 1;
                    break;
                case "LackofGold":
                    type = 2;
                    break;
                case "Speedup":
                    type = 4;
                    break;
                case "OfflineEarning":
                    type = 3;
                    break;
                case "AddTurnplateTicket":
                    type = 0;
                    break;

                default:
                    type = -1;

            }
            // Each case calls a placement-specific SDK method that takes only the activity and
            // listener, with no container argument; unmatched keys log an error and load nothing.
            switch (type) {
                case 0:
                    XNSDK.getInstance().loadMidasRewardVideoAdTurntable(mContext, sdkRewardAdListener);
                    break;
                case 1:
                    XNSDK.getInstance().loadMidasRewardVideoAdGoldFreeTreasureChest(mContext, sdkRewardAdListener);
                    break;
                case 2:
                    XNSDK.getInstance().loadMidasRewardVideoAdGoldShortage(mContext, sdkRewardAdListener);
                    break;
                case 3:
                    XNSDK.getInstance().loadMidasRewardVideoAdOffline(mContext, sdkRewardAdListener);
                    break;
                case 4:
                    XNSDK.getInstance().loadMidasRewardVideoAdSpeed(mContext, sdkRewardAdListener);
                    break;
                default:
                    Log.e(TAG, "Error VideoAdPlace " + key);

            }
        });
    }
}

/*
 * Every call posts to a main-looper Handler, so callbacks run on the main thread after the call
 * returns, not synchronously, and a null listener becomes an empty AbsAdCallBack. Load, ready and
 * show fire together, and lastSlotId is set just before onAdShow. The five container loaders all
 * go through show and differ only in closeAfterShow and argument order.
 */
package rich;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

/**
 * Stand-in for the ad SDK's loading calls. Every ad is served at once as a plain placeholder view:
 * a container ad is put into the given container and reports load, ready and show (a tap reports a
 * click); a splash ad also closes after SPLASH_SHOW_MS; a reward video covers the activity for
 * VIDEO_MS and reports load, ready, show, video complete, reward and close.
 */
public class AdSdkHelper {

    public static final String AD_UNION = "standin";
    public static long SPLASH_SHOW_MS = 1500;
    public static long VIDEO_MS = 1000;
    /** The slot of the last ad shown. */
    public static String lastSlotId;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The stand-in has no watchdog, so there is nothing to turn off. */
    public static void disableWatchdog() {
    }

    public static void initAdSdk() {
        Log.d("AdSdkHelper", "initAdSdk");
    }

    public static void loadRewardVideo(final String slotId, final Activity activity, AbsAdCallBack listener) {
        final AbsAdCallBack callBack = listener != null ? listener : new AbsAdCallBack() { };
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not at call time: a null or finishing activity gets
                // only onShowError, never onAdError.
                if (activity == null || activity.isFinishing()) {
                    callBack.onShowError(-1, "no activity for " + slotId);
                    return;
                }
                final AdInfo adInfo = new AdInfo(slotId, AD_UNION);
                final ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
                final View video = placeholder(activity, "视频广告", 0xFF37474F);
                callBack.onAdLoadSuccess(adInfo);
                callBack.onReadyToShow(adInfo);
                content.addView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                lastSlotId = slotId;
                callBack.onAdShow(adInfo);
                Log.d("AdSdkHelper", "reward video shown " + slotId);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onAdVideoComplete(adInfo);
                        callBack.onVideoRewardEvent(adInfo);
                        content.removeView(video);
                        callBack.onAdClose(adInfo);
                        Log.d("AdSdkHelper", "reward video closed " + slotId);
                    }
                }, VIDEO_MS);
            }
        });
    }

    public static void loadAdIntoContainer(Activity activity, String slotId, ViewGroup container, AbsAdCallBack callBack) {
        show(activity, container, slotId, callBack, false);
    }

    public static void loadAdIntoContainerSwapped(Activity activity, ViewGroup container, String slotId, AbsAdCallBack callBack) {
        show(activity, container, slotId, callBack, false);
    }

    /** Used for the splash slots: the ad closes by itself after a short display. */
    public static void loadAdIntoContainerSwappedDirect(Activity activity, ViewGroup container, String slotId, AbsAdCallBack callBack) {
        show(activity, container, slotId, callBack, true);
    }

    public static void loadFixedPositionAd(Activity activity, ViewGroup container, String slotId, AbsAdCallBack callBack) {
        show(activity, container, slotId, callBack, false);
    }

    public static void loadAdIntoContainerDirect(Activity activity, String slotId, ViewGroup container, AbsAdCallBack callBack) {
        show(activity, container, slotId, callBack, false);
    }

    private static void show(final Activity activity, final ViewGroup container, final String slotId,
                             AbsAdCallBack listener, final boolean closeAfterShow) {
        final AbsAdCallBack callBack = listener != null ? listener : new AbsAdCallBack() { };
        handler.post(new Runnable() {
            @Override
            public void run() {
                final AdInfo adInfo = new AdInfo(slotId, AD_UNION);
                if (activity == null || container == null) {
                    callBack.onAdError(adInfo, -1, "no container for " + slotId);
                    callBack.onShowError(-1, "no container for " + slotId);
                    return;
                }
                final View ad = placeholder(activity, "广告", 0xFFFFB300);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.onAdClicked(adInfo);
                    }
                });
                callBack.onAdLoadSuccess(adInfo);
                callBack.onReadyToShow(adInfo);
                // Clearing the container first means a second load replaces the previous ad.
                container.removeAllViews();
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                lastSlotId = slotId;
                callBack.onAdShow(adInfo);
                Log.d("AdSdkHelper", "ad shown " + slotId);
                if (closeAfterShow) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(ad);
                            callBack.onAdClose(adInfo);
                            Log.d("AdSdkHelper", "ad closed " + slotId);
                        }
                    }, SPLASH_SHOW_MS);
                }
            }
        });
    }

    private static View placeholder(Activity activity, String text, int color) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(color);
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        frame.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}

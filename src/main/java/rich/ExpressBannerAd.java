/*
 * Loads, renders and shows one template banner ad from the ad SDK inside a container the caller
 * supplies. loadExpressBanner builds or reuses an AdSlot and requests one ad. The loaded ad gets
 * the shared interaction listener and a dislike callback, then is rendered, and a successful
 * render stores its view in expressView. showBanner puts that view in the container. If no view is
 * ready yet, it records state 2 so the next successful render shows itself. Each successful or
 * pending show starts a new load, so a fresh view is prepared for the next call. setContainer must
 * be called before showing.
 */
package rich;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class ExpressBannerAd {
    private ViewGroup container;
    private Activity activity;
    private TTAdNative adNative;
    private AdSlot adSlot;
    private TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener;
    private String codeId;
    private String gameName;
    private String gameId;
    /**
     * Most recent successfully rendered ad view. It is never cleared, so a later show re-adds the
     * same view until another render replaces it.
     */
    private View expressView;
    /**
     * showCachedBanner sets 1 after adding the view, 2 when it had nothing to add, and 3 when no
     * container is set; hideBanner also sets 3. onRenderSuccess acts only on 2.
     */
    private int state = 3;  //1-已展示，2-等待渲染完成后展示，3-隐藏或异常
    public ExpressBannerAd(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Repeats the last request with the stored ids. Before the first loadExpressBanner call those
     * ids are null, so the empty-id check returns at once.
     */
    private void reloadBanner() {
        loadExpressBanner(codeId, gameName, gameId);
    }
    public void loadExpressBanner(String codeId, String gameName, String gameId) {
        if (TextUtils.isEmpty(codeId)) {
            Logger.debug("gamesdk_ExpressBanner", "loadBannerAd codeId is empty");
            return;
        }
        Logger.debug("gamesdk_ExpressBanner", "loadBannerAd ADId:" + codeId);
        // The defaults of 320 wide and 0 high apply only when no configured size exists; a
        // configured size replaces both values.
        int adWidth = 320;
        int adHeight = 0;
        if (AdConfig2.getExpressBannerSize() != null) {
            adWidth = AdConfig2.getExpressBannerSize().getWidth();
            adHeight = AdConfig2.getExpressBannerSize().getHeight();
        }
        // The slot is rebuilt only on the first call or when the id changes. With the same id, the
        // earlier slot and its earlier size are reused even if the configured size has changed
        // since. The first call never reaches equals, because adSlot is still null then.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(adWidth, adHeight)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        // Stored after the slot check, so the comparison above still sees the previous id.
        // reportAdEvent and reloadBanner read these fields.
        this.codeId = codeId;
        this.gameName = gameName;
        this.gameId = gameId;
        // The ad client is created lazily, once. If creation throws, the error is reported and
        // this load is abandoned, and the next call tries again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.report("createAdNative-模板banner", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        //load express banner ad
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug("gamesdk_ExpressBanner", "loadExpressBannerAd  onError - code: " + code + " message: " + message);
                reportAdEvent((byte) 21);
                AdErrorReporter.report("onError-模板banner", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad of the list is bound and rendered. The render result arrives
                // through the listener attached in bindExpressAd.
                if (ads.isEmpty()) {
                    return;
                }
                Logger.debug("gamesdk_ExpressBanner", "load success express : " + ads.size());
                bindExpressAd(ads);
                // Rendering starts only after bindExpressAd has attached the listener, so
                // onRenderSuccess and onRenderFail receive this ad's result.
                ads.get(0).render();
                ads.remove(0);//删掉已经渲染的广告以免重复使用
            }
        });
    }

    private void bindExpressAd(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        // Created once and shared by every later ad, so its callbacks read the current gameId,
        // state and expressView fields.
        if (expressInteractionListener == null) {
            createInteractionListener();
        }
        TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int pos, String value) {
                Logger.debug("gamesdk_ExpressBanner", "express dislike:" + value);
                // Choosing a dislike reason empties the container but leaves state and expressView
                // unchanged.
                container.removeAllViews();
            }
            @Override
            public void onCancel() {
            }
        };
        if (ads.size() > 0) {
            ads.get(0).setExpressInteractionListener(expressInteractionListener);
            ads.get(0).setDislikeCallback(activity, dislikeInteractionCallback);
        }
    }

    private void createInteractionListener() {
        expressInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                reportAdEvent((byte) 2);
                ConfigManager.recordAdAction(gameId, 7, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportAdEvent((byte) 1);
                ConfigManager.recordAdAction(gameId, 7, 1);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Keeps the view for the next show. It goes into the container at once only if a
                // show was waiting in state 2.
                expressView = view;
                if (state == 2) {
                    showCachedBanner();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportAdEvent((byte) 40);
                Logger.debug("gamesdk_ExpressBanner", "express onRenderFail:" + code + ":" + msg);
            }
        };
    }

    /**
     * Hides the container without removing the view or cancelling a pending load. State 3 stops a
     * later render from showing itself.
     */
    public void hideBanner() {
        if (container == null) {
            return;
        }
        container.setVisibility(View.GONE);
        state = 3;
    }

    public boolean showBanner() {
        if (container == null) {
            return false;
        }
        return showCachedBanner();
    }

    /**
     * Returns true only when a rendered view was added. Example: a first showBanner before any
     * render finishes sets state 2, starts a load and returns false. When that render succeeds,
     * onRenderSuccess calls back here, the view is shown and another load begins.
     */
    private boolean showCachedBanner() {
        if (container == null) {
            state = 3;
            return false;
        }
        if (expressView != null) {
            try {
                // State becomes 1 before reloadBanner. The render of the preloaded ad therefore
                // arrives in state 1, is stored in expressView and is not shown automatically.
                state = 1;
                container.removeAllViews();
                container.addView(expressView);
                container.setVisibility(View.VISIBLE);
                //展示后预加载下一条
                reloadBanner();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            state = 2;
            reloadBanner();
        }
        return false;
    }

    /**
     * Drops references only. The container, slot and last rendered view stay set.
     */
    public void release() {
        activity = null;
        expressInteractionListener = null;
        adNative = null;
    }

    /**
     * Reads the current gameName and codeId fields, so events carry the values of the most recent
     * load request.
     */
    private void reportAdEvent(byte actionType) {
        AdActionEvent event = new AdActionEvent();
        event.report(gameName, codeId, "", actionType,
                "模板banner", gameName,
                "模板banner", "今日头条");
    }

}

/*
 * Binds one game-list row to either a template (express) feed ad or a native feed ad, obtained
 * from the matching singleton manager by the row's position. loadAndShowAd picks the manager,
 * which calls back into bindExpressAd or bindFeedAd once an ad for that position is available. The
 * express path shows the view only after the SDK reports a successful render, while the native
 * path fills an inflated layout and shows it at once. The row starts collapsed, and showContainer
 * and hideContainer resize contentLayout so that a missing or dismissed ad takes no space. Clicks,
 * shows and dislikes are reported through AdActionEvent and ConfigManager.
 */
package rich;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.R;

import java.util.ArrayList;
import java.util.List;

public class AdViewHolder extends RecyclerView.ViewHolder {
    private ViewGroup contentLayout;
    private FrameLayout adContainer;
    /**
     * Both ids are read once in the constructor and used for logging and as the id in reported
     * events; loadAndShowAd re-reads the express id when it chooses a path.
     */
    private String feedId;
    private String expressFeedId;
    /**
     * Inflated lazily by inflateFeedView on the first native bind and reused, with the four views
     * below, for later binds of this holder.
     */
    private View feedView;
    private ImageView imageView, logoView;
    private TextView descView, titleView;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        feedId = AdConfig2.getGameListFeedId();
        expressFeedId = AdConfig2.getGameListExpressFeedId();
        initViews();
    }

    private void initViews() {
        contentLayout = itemView.findViewById(R.id.cmgame_sdk_content_layout);
        adContainer = itemView.findViewById(R.id.cmgame_sdk_ad_container);
        // Rows start collapsed so nothing shows before an ad is bound.
        hideContainer();
    }

    /**
     * 拉取信息流广告并展示广告
     */
    public void loadAndShowAd(final int position) {
        // With neither ad id configured there is nothing to request, so the row is collapsed.
        if (TextUtils.isEmpty(feedId) && TextUtils.isEmpty(expressFeedId)) {
            Logger.error("gamesdk_listAd", "loadAndShowAd error codeId is empty");
            hideContainer();
            return;
        }
        // The express id is read from config again here rather than from expressFeedId. Whenever
        // it is set the template path wins, so the native feed id is used only when the express id
        // is empty.
        if (!TextUtils.isEmpty(AdConfig2.getGameListExpressFeedId())) {
            ExpressFeedAdManager.getInstance().showAd(position, new ExpressFeedAdManager.ExpressAdCallback() {
                @Override
                public void onAdLoaded(TTNativeExpressAd ad) {
                    bindExpressAd(ad, position);
                }
            });
        } else {
            FeedAdManager.getInstance().showAd(position, new FeedAdManager.FeedAdCallback() {
                @Override
                public void onFeedAdLoaded(TTFeedAd ad) {
                    bindFeedAd(ad, position);
                }
            });
        }
    }

    private void bindExpressAd(TTNativeExpressAd ad, final int position) {
        // A null ad from the manager collapses the row instead of binding.
        if (ad == null) {
            Logger.debug("gamesdk_listAd", "bindExpressFeedAd error ad is empty and mExpressFeedId: " + expressFeedId);
            hideContainer();
            return;
        }
        try {
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (DebugConfig.isDebug()) {
                        Logger.info("gamesdk_listAd", "bindExpressFeedAd onAdClicked and position: " + position + " mExpressFeedId: " + expressFeedId);
                    }
                    reportEvent((byte) 2);
                    ConfigManager.recordAdEvent("", 12, 2);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (DebugConfig.isDebug()) {
                        Logger.info("gamesdk_listAd", "bindExpressFeedAd onAdShow and position: " + position + " mExpressFeedId: " + expressFeedId);
                    }
                    reportEvent((byte) 1);
                    ConfigManager.recordAdEvent("", 12, 1);
                }

                // Nothing is done on render failure, so the row keeps whatever visibility it
                // already had, which is collapsed for a freshly created holder.
                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (DebugConfig.isDebug()) {
                        Logger.info("gamesdk_listAd", "bindExpressFeedAd onRenderSuccess and position: " + position + " mExpressFeedId: " + expressFeedId);
                    }
                    // Clearing first keeps a single ad view in the container when a recycled
                    // holder is rebound.
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                    adContainer.setVisibility(View.VISIBLE);
                    showContainer();
                }
            });
            // Always called with true here, so the custom filter-word dialog is the one installed.
            setupDislike(ad, true);
            // The container is filled only in onRenderSuccess, not when render() returns.
            ad.render();
            if (DebugConfig.isDebug()) {
                Logger.info("gamesdk_listAd", "bindExpressFeedAd and position: " + position + " type: " + ad.getInteractionType() + " mExpressFeedId: " + expressFeedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the inner container is hidden here; contentLayout keeps its current size and
            // visibility.
            adContainer.setVisibility(View.GONE);
            Logger.error("gamesdk_listAd", "bindExpressFeedAd error and mExpressFeedId: " + expressFeedId + " message: " + e.getMessage());
        }
    }

    /**
     * With showFilterDialog true, installs a DislikeFilterDialog built from the ad's filter words,
     * or nothing at all if the ad has none. Otherwise it installs the SDK's own dislike callback,
     * which requires contentLayout's context to be an Activity because of the cast.
     */
    private void setupDislike(TTNativeExpressAd ad, boolean showFilterDialog) {
        if (showFilterDialog) {
            List<FilterWord> filterWords = ad.getFilterWords();
            if (filterWords == null || filterWords.isEmpty()) {
                return;
            }
            final DislikeFilterDialog dislikeDialog = new DislikeFilterDialog(contentLayout.getContext(), filterWords);
            dislikeDialog.setListener(new DislikeFilterDialog.FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterWord word) {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // A null word is reported with an empty title.
                    String content = word != null ? word.getName() : "";
                    reportExpressEvent((byte) 10, content);
                    hideContainer();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
        } else {
            ad.setDislikeCallback((Activity) contentLayout.getContext(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    reportExpressEvent((byte) 10, value);
                    hideContainer();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    public void bindFeedAd(TTFeedAd ad, final int position) {
        if (ad == null) {
            Logger.debug("gamesdk_listAd", "bindNativeFeedAd error ad is empty and mFeedId: " + feedId);
            hideContainer();
            return;
        }
        // Views are inflated only once per holder.
        if (feedView == null) {
            inflateFeedView();
        }
        try {
            // Only the first image entry is used, and only when its URL is non-empty.
            if (ad.getImageList() != null && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader4.loadImage(AppContextHolder.getContext(), ad.getImageList().get(0).getImageUrl(), imageView);
            }
            descView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());
            //可以被点击的view
            List<View> clickViewList = new ArrayList<>();
            // The same list, holding just the image view, is passed as both the click views and
            // the creative views.
            clickViewList.add(imageView);
            // Any earlier ad view is removed before the native layout is attached.
            adContainer.removeAllViews();
            adContainer.addView(feedView);
            ad.registerViewForInteraction(contentLayout, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Logger.info("gamesdk_listAd", "onAdClicked and position: " + position + " mFeedId: " + feedId);
                    reportFeedEvent((byte) 2);
                    ConfigManager.recordAdEvent("", 9, 2);
                }

                // Creative clicks are reported exactly like ordinary clicks.
                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Logger.info("gamesdk_listAd", "onAdCreativeClick and position: " + position + " mFeedId: " + feedId);
                    reportFeedEvent((byte) 2);
                    ConfigManager.recordAdEvent("", 9, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    Logger.info("gamesdk_listAd", "onAdShow and position: " + position + " mFeedId: " + feedId);
                    reportFeedEvent((byte) 1);
                    ConfigManager.recordAdEvent("", 9, 1);
                }
            });
            showContainer();
            Logger.info("gamesdk_listAd", "bindAd and pos: " + position + " type: " + ad.getInteractionType()
                    + " title: " + ad.getTitle() + " desc: " + ad.getDescription() + " url: " + (ad.getImageList() == null || ad.getImageList().isEmpty() ? null : ad.getImageList().get(0).getImageUrl()));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("gamesdk_listAd", "bindAd error and mFeedId: " + feedId + " message: " + e.getMessage());
            // Any exception while binding, including one thrown by the SDK, collapses the row.
            hideContainer();
        }
    }

    private void showContainer() {
        // Restores full width and content height; the params are set back on the view so the
        // change takes effect.
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setLayoutParams(lp);
    }

    private void hideContainer() {
        // Zero size together with GONE makes the row occupy no space in the list.
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        lp.height = 0;
        lp.width = 0;
        contentLayout.setVisibility(View.GONE);
        contentLayout.setLayoutParams(lp);
    }

    private void inflateFeedView() {
        // Inflated without a parent, so the layout stays detached until bindFeedAd adds feedView
        // to adContainer.
        View convertView = LayoutInflater.from(adContainer.getContext())
                .inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null);
        imageView = convertView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        logoView = convertView.findViewById(R.id.cmgame_sdk_ad_logo);
        descView = convertView.findViewById(R.id.cmgame_sdk_ad_desc);
        titleView = convertView.findViewById(R.id.cmgame_sdk_ad_title);
        feedView = convertView;
    }


    /**
     * 上报信息流广告
     */
    private void reportFeedEvent(byte type) {
        // Native events carry feedId and no ad title.
        new AdActionEvent().report("", feedId, "", type, "游戏列表信息流", "游戏列表信息流", "信息流", "今日头条");
    }

    /**
     * 上报模板穿山甲广告
     */
    private void reportEvent(byte type) {
        // Express show and click events go out with an empty title; only dislikes pass a title.
        reportExpressEvent(type, "");
    }

    /**
     * 上报模板穿山甲广告
     */
    private void reportExpressEvent(byte type, String adTitle) {
        // Always uses expressFeedId; for dislikes the title is the chosen filter word's name.
        new AdActionEvent().report("", expressFeedId, adTitle, type, "游戏列表信息流", "游戏列表信息流", "模板信息流", "今日头条");
    }
}

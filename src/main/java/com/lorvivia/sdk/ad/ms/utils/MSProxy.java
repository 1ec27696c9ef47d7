/*
 * Initializes the ad SDK once per app id and shows an ad that was already loaded and is held as an
 * SDK object in AdInfo.mCacheObject. After a successful non-forced init, the id is kept in
 * preferences, so later non-forced calls with the same id skip SDK setup. showAd picks a branch by
 * adInfo.mAdType, casts the cached object to the matching SDK type, and then either puts its view
 * in the container, gives it the activity, or lets it show itself. For native template ads that
 * also carry RecyclerAdData, it then binds click views and ties the data's destroy() to the
 * container leaving the window.
 */
package com.lorvivia.sdk.ad.ms.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.ad.banner.IBannerAd;
import com.meishu.sdk.core.ad.interstitial.InterstitialAd;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.reward.RewardVideoAd;
import com.meishu.sdk.core.ad.splash.SplashAdLoader;
import com.qq.e.comm.util.ResourceUtil;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.AdType;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.lorvivia.sdk.ad.widget.EmptyView;
import com.lorvivia.sdk.config.AdParameter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdViewUtils;
import unnamed.AppUtils;
import unnamed.ErrorCode;
import unnamed.PreferenceUtils;

public class MSProxy {
    private static boolean isMsInit = false;

    /**
     * With force set, init always runs and any exception is swallowed. Otherwise it runs only
     * when appId differs from the id stored under "ms_app_id_key", so repeat calls with the same
     * id do nothing.
     */
    public static void init(String appId, boolean force) {
        // The forced path neither checks nor updates the stored id. A later non-forced call with
        // an id that was never stored therefore still runs init again.
        if (force) {
            try {
                init(appId);
            } catch (Exception ignored) {
            }
        } else if (!TextUtils.equals(appId, PreferenceUtils.getString("ms_app_id_key", ""))) {
            isMsInit = false;
            if (isMsInit) return;
            try {
                init(appId);
                // Stored only after init succeeds, so a failed init is retried on the next call.
                isMsInit = true;
                PreferenceUtils.putString("ms_app_id_key", appId);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Does the actual SDK setup with the application context. Exceptions propagate so the public
     * overload decides whether the id gets recorded.
     */
    private static void init(String appId) {
        // The last argument is true only on API levels above 28.
        AdSdk.init(AppUtils.getContext(), appId, false, Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
        AdSdk.setDownloadMode(0);
    }

    /**
     * Expects getAdParameter() to supply the container, and an activity for interstitial and
     * native click binding. Any exception in the branch work is reported once through onAdError
     * with AD_SHOW_FAILED, and the call ends. This includes a ClassCastException when mCacheObject
     * does not match mAdType, or a null parameter.
     */
    public static void showAd(AdInfo adInfo, AbsAdCallBack adCallBack) {
        // These are declared outside the try so the click-binding step after it can reuse what the
        // native template branch set up.
        AdParameter adParameter = null;
        View nativeView = null;
        RecyclerAdData recyclerAdData = null;

        try {
            String adType = adInfo.mAdType;
            // 获取广告展示参数
            adParameter = adInfo.getAdParameter();

            // 广告容器
            ViewGroup adContainer = adParameter.getViewContainer();

            if (TextUtils.equals(adType, AdType.SPLASH.adType)) {
                // The reused container is cleared first so a previous ad is replaced rather than
                // stacked.
                adContainer.removeAllViews();
                SplashAdLoader ad = (SplashAdLoader) adInfo.mCacheObject;
                ad.loadAd();
            } else if (TextUtils.equals(adType, AdType.BANNER.adType)) {
                adContainer.removeAllViews();
                IBannerAd ad = (IBannerAd) adInfo.mCacheObject;
                View adView = ad.getAdView();
                adContainer.addView(adView);
            } else if (TextUtils.equals(adType, AdType.INTERACTION.adType)) {
                InterstitialAd ad = (InterstitialAd) adInfo.mCacheObject;
                ad.showAd(adParameter.getActivity());
            } else if (TextUtils.equals(adType, AdType.FULL_SCREEN_VIDEO.adType)) {

            } else if (TextUtils.equals(adType, AdType.REWARD_VIDEO.adType)) {
                RewardVideoAd ad = (RewardVideoAd) adInfo.mCacheObject;
                ad.showAd();
            } else if (TextUtils.equals(adType, AdType.NATIVE_TEMPLATE.adType)) {
                adContainer.removeAllViews();
                // Here mCacheObject is the pre-built view. mViewWidth and mViewHeight are in dp,
                // written by MsViewHelper.inflateView from the measured view, and are converted
                // with dp2px for the layout params.
                nativeView = (View) adInfo.mCacheObject;
                AdViewUtils.layoutAd(adContainer, nativeView, adInfo.mViewWidth, adInfo.mViewHeight);
                adContainer.addView(nativeView, new ViewGroup.LayoutParams(AppUtils.dp2px(adInfo.mViewWidth), AppUtils.dp2px(adInfo.mViewHeight)));
                if (adInfo.mExtraCacheObject != null && adInfo.mExtraCacheObject instanceof RecyclerAdData) {
                    recyclerAdData = (RecyclerAdData) adInfo.mExtraCacheObject;
                    // A zero-sized EmptyView is added beside the ad. When the container leaves the
                    // window, onDetached destroys the RecyclerAdData, and any destroy error is
                    // ignored.
                    EmptyView emptyView = new EmptyView(AppUtils.getContext());
                    RecyclerAdData finalRecyclerAdData = recyclerAdData;
                    emptyView.setOnWindowListener(new EmptyView.OnWindowListener() {
                        @Override
                        public void onAttached() {

                        }

                        @Override
                        public void onDetached() {
                            try {
                                if (finalRecyclerAdData != null) finalRecyclerAdData.destroy();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    if (adContainer != null) {
                        try {
                            adContainer.addView(emptyView, new ViewGroup.LayoutParams(0, 0));
                        } catch (Exception ignored) {

                        }
                    }
                }
            } else if (TextUtils.equals(adType, AdType.SELF_RENDER.adType)) {

            }
        } catch (Exception e) {
            adCallBack.onAdError(adInfo, ErrorCode.AD_SHOW_FAILED.code, ErrorCode.AD_SHOW_FAILED.message);
            return;
        }

        // 仅带有 RecyclerAdData 的原生模板广告需要绑定点击视图
        if (recyclerAdData == null) return;

        // Both views are looked up by resource name in the inflated layout. A missing id only
        // leaves that view null and does not stop binding.
        ViewGroup adLayout = null;
        try {
            adLayout = nativeView.findViewById(ResourceUtil.getId(AppUtils.getContext(), "native_ad_container"));
        } catch (Exception ignored) {
        }

        TextView operateView = null;
        try {
            operateView = nativeView.findViewById(ResourceUtil.getId(AppUtils.getContext(), "operate_tv"));
        } catch (Exception ignored) {
        }

        try {
            // The ad is bound only when the container view exists. The action button joins the
            // click list if it was found, and clicks are forwarded to onAdClicked with the same
            // adInfo.
            List<View> clickViews = new ArrayList<>();
            if (adLayout != null) clickViews.add(adLayout);
            if (operateView != null) clickViews.add(operateView);

            if (adLayout != null)
                recyclerAdData.bindAdToView(adParameter.getActivity(), adLayout, clickViews, () -> adCallBack.onAdClicked(adInfo));
        } catch (Exception ignored) {
            // A binding failure is reported as a show failure even though the view is already in
            // the container.
            adCallBack.onAdError(adInfo, ErrorCode.AD_SHOW_FAILED.code, ErrorCode.AD_SHOW_FAILED.message);
        }
    }
}

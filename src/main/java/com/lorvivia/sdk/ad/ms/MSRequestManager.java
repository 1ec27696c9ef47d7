/*
 * Connects the ad library's loaders to the IAdRequestManager contract. Each request method reads
 * the activity from the AdInfo's AdParameter and the slot id from its ParallelStrategy, builds a
 * loader with the matching listener, and starts it. For banner, interstitial, reward video and
 * native template ads, the listener later fills AdInfo.mCacheObject and mCacheListener and then
 * reports success. Splash is the exception: it is cached and reported at once. Any exception while
 * building or starting a loader becomes AD_LOAD_MS_ERROR, and the three unsupported types report
 * BUSINESS_AD_NO_AD_TYPE without touching the library.
 */
package com.lorvivia.sdk.ad.ms;

import com.meishu.sdk.core.ad.banner.BannerAdLoader;
import com.meishu.sdk.core.ad.interstitial.InterstitialAdLoader;
import com.meishu.sdk.core.ad.recycler.RecyclerAdLoader;
import com.meishu.sdk.core.ad.reward.RewardVideoLoader;
import com.meishu.sdk.core.ad.splash.SplashAdLoader;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.ParallelStrategy;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.lorvivia.sdk.ad.listener.IAdRequestManager;
import com.lorvivia.sdk.ad.ms.listener.MSBannerListener;
import com.lorvivia.sdk.ad.ms.listener.MSInteractionListener;
import com.lorvivia.sdk.ad.ms.listener.MSRecyclerAdListener;
import com.lorvivia.sdk.ad.ms.listener.MSRewardVideoListener;
import com.lorvivia.sdk.ad.ms.listener.MSSplashListener;
import com.lorvivia.sdk.config.AdParameter;

import unnamed.AdErrorCode;
import unnamed.LogUtil;

/**
 * Holds no state, because each call builds a new loader and listener, so requests for different
 * AdInfo instances never share them.
 */
public class MSRequestManager extends IAdRequestManager {

    @Override
    public void requestSplashAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        try {
            AdParameter adParameter = adInfo.getAdParameter();
            ParallelStrategy parallelStrategy = adInfo.mParallelStrategy;
            MSSplashListener splashAdListener = new MSSplashListener(adInfo, absAdCallBack);
            // Unlike the other types, no loadAd call is made here: the loader itself becomes the
            // cache object, and success is reported before the library has delivered any ad.
            SplashAdLoader splashAdLoader = new SplashAdLoader(adParameter.getActivity(), adParameter.getViewContainer(), parallelStrategy.adId, splashAdListener, 3 * 1000);
            adInfo.mCacheObject = splashAdLoader;
            adInfo.mCacheListener = splashAdListener;
            // 先设置到缓存对象中后回调
            absAdCallBack.onAdLoadSuccess(adInfo);
        } catch (Exception e) {
            // Only synchronous failures land here, such as a null AdParameter or ParallelStrategy
            // turning into a NullPointerException; later failures arrive through the listener's
            // onAdError.
            absAdCallBack.onAdError(adInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
        }
    }

    @Override
    public void requestBannerAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        try {
            AdParameter adParameter = adInfo.getAdParameter();
            ParallelStrategy parallelStrategy = adInfo.mParallelStrategy;
            MSBannerListener bannerAdListener = new MSBannerListener(adInfo, absAdCallBack);
            // What eventually reaches mCacheObject is the IBannerAd handed to MSBannerListener,
            // not this loader.
            BannerAdLoader bannerAdLoader = new BannerAdLoader(adParameter.getActivity(), parallelStrategy.adId, bannerAdListener);
            // 不在这里赋值，在ad加载成功设置进去
            bannerAdLoader.loadAd();
        } catch (Exception e) {
            absAdCallBack.onAdError(adInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
        }
    }

    @Override
    public void requestInteractionAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        try {
            AdParameter adParameter = adInfo.getAdParameter();
            ParallelStrategy parallelStrategy = adInfo.mParallelStrategy;
            MSInteractionListener interstitialAdListener = new MSInteractionListener(adInfo, absAdCallBack);
            InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(adParameter.getActivity(), parallelStrategy.adId, interstitialAdListener);
            // The result arrives asynchronously on MSInteractionListener, which caches the
            // InterstitialAd before reporting success.
            interstitialAdLoader.loadAd();
        } catch (Exception e) {
            absAdCallBack.onAdError(adInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
        }
    }

    /**
     * Fails before returning and creates no library object, so the caller gets the error
     * synchronously; the self-render and buoy methods behave the same way.
     */
    @Override
    public void requestFullScreenVideoAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        // 美数暂无此类型广告
        absAdCallBack.onAdError(adInfo, AdErrorCode.BUSINESS_AD_NO_AD_TYPE.code, AdErrorCode.BUSINESS_AD_NO_AD_TYPE.message);
    }

    @Override
    public void requestRewardVideoAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        try {
            AdParameter adParameter = adInfo.getAdParameter();
            ParallelStrategy parallelStrategy = adInfo.mParallelStrategy;
            MSRewardVideoListener rewardVideoAdListener = new MSRewardVideoListener(adInfo, absAdCallBack);
            // Click and video-complete forwarding are registered by MSRewardVideoListener once the
            // ad loads, so only the listener is passed here.
            RewardVideoLoader rewardVideoLoader = new RewardVideoLoader(adParameter.getActivity(), parallelStrategy.adId, rewardVideoAdListener);
            rewardVideoLoader.loadAd();
            LogUtil.log("requestRewardVideoAd ms--->>>>>>>>>>>>>>>>");
        } catch (Exception e) {
            absAdCallBack.onAdError(adInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
        }
    }

    @Override
    public void requestNativeTemplateAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        try {
            AdParameter adParameter = adInfo.getAdParameter();
            ParallelStrategy parallelStrategy = adInfo.mParallelStrategy;
            MSRecyclerAdListener adListener = new MSRecyclerAdListener(adInfo, absAdCallBack);
            // MSRecyclerAdListener uses only the first entry of the delivered list and inflates it
            // into a View before reporting success.
            RecyclerAdLoader recyclerAdLoader = new RecyclerAdLoader(adParameter.getActivity(), parallelStrategy.adId, 1, adListener, true);
            recyclerAdLoader.loadAd();
        } catch (Exception e) {
            absAdCallBack.onAdError(adInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
        }
    }

    @Override
    public void requestSelfRenderAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        //美数暂无此类型广告
        absAdCallBack.onAdError(adInfo, AdErrorCode.BUSINESS_AD_NO_AD_TYPE.code, AdErrorCode.BUSINESS_AD_NO_AD_TYPE.message);
    }

    @Override
    public void requestBuoyAd(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        // 美数暂无此类型广告
        absAdCallBack.onAdError(adInfo, AdErrorCode.BUSINESS_AD_NO_AD_TYPE.code, AdErrorCode.BUSINESS_AD_NO_AD_TYPE.message);
    }
}

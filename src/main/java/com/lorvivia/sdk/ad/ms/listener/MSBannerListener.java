/*
 * Forwards banner ad events for one AdInfo to AbsAdCallBack. On load it caches the ad and this
 * listener on the AdInfo. On error it reports either a show failure or a load failure, depending
 * on the inherited isToShowStatus flag.
 */
package com.lorvivia.sdk.ad.ms.listener;

import android.app.Activity;

import com.meishu.sdk.core.ad.banner.BannerAdListener;
import com.meishu.sdk.core.ad.banner.IBannerAd;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.CommonListenerIntercept;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

import unnamed.AdErrorCode;

public class MSBannerListener extends CommonListenerIntercept implements BannerAdListener {

    public MSBannerListener(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        super(adInfo, absAdCallBack);
    }

    @Override
    public void onAdLoaded(IBannerAd bannerAd) {
        bannerAd.setInteractionListener(() -> mAbsAdCallBack.onAdClicked(mAdInfo));
        // Both fields are set before onAdLoadSuccess, so the callback already finds the ad and
        // this listener on the AdInfo.
        mAdInfo.mCacheObject = bannerAd;
        mAdInfo.mCacheListener = this;
        mAbsAdCallBack.onAdLoadSuccess(mAdInfo);
    }

    @Override
    public void onAdError() {
        // The error is posted to the UI thread; if the activity is null or finishing, no error
        // reaches the callback at all.
        Activity activity = mAdInfo.getAdParameter().getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (isToShowStatus) {
                    mAbsAdCallBack.onAdError(mAdInfo,AdErrorCode.AD_SHOW_FAILED.code, AdErrorCode.AD_SHOW_FAILED.message);
                } else {
                    mAbsAdCallBack.onAdError(mAdInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
                }
            });
        }
    }

    @Override
    public void onAdExposure() {
        mAbsAdCallBack.onAdShow(mAdInfo);
    }

    @Override
    public void onAdClosed() {
        // Any exception thrown by the callback's close handling is swallowed.
        try {
            mAbsAdCallBack.onAdClose(mAdInfo);
        } catch (Exception e) {
        }
    }
}

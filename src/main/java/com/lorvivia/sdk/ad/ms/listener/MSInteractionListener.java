/*
 * Forwards interstitial ad events for one AdInfo to AbsAdCallBack. A loaded ad gets a click
 * forwarder and is cached with this listener before success is reported. Errors are posted to the
 * UI thread and labelled as a show failure or a load failure by the inherited isToShowStatus flag.
 */
package com.lorvivia.sdk.ad.ms.listener;

import android.app.Activity;

import com.meishu.sdk.core.ad.interstitial.InterstitialAd;
import com.meishu.sdk.core.ad.interstitial.InterstitialAdListener;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.CommonListenerIntercept;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

import unnamed.AdErrorCode;
import unnamed.LogUtil;

public class MSInteractionListener extends CommonListenerIntercept implements InterstitialAdListener {

    public MSInteractionListener(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        super(adInfo, absAdCallBack);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        LogUtil.log(">>>>>>>>>>>>> interstitialAd hashCode: " + interstitialAd.hashCode());
        interstitialAd.setInteractionListener(() -> mAbsAdCallBack.onAdClicked(mAdInfo));
        // Set before onAdLoadSuccess so the callback sees the InterstitialAd and this listener on
        // the AdInfo.
        mAdInfo.mCacheObject = interstitialAd;
        mAdInfo.mCacheListener = this;
        mAbsAdCallBack.onAdLoadSuccess(mAdInfo);
    }

    @Override
    public void onAdError() {
        Activity activity = mAdInfo.getAdParameter().getActivity();
        // With a null or finishing activity the error is dropped, and neither failure code is
        // sent.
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
        // Unlike the banner and splash listeners, exceptions from onAdClose are not caught here
        // and propagate to the library's caller.
        mAbsAdCallBack.onAdClose(mAdInfo);
    }
}

/*
 * Handles splash events for a loader that MSRequestManager has already cached together with this
 * listener. For that reason onAdLoaded only attaches the click forwarder and does not report
 * success again. Show-time errors empty the AdParameter view container before reporting
 * AD_SHOW_FAILED; load-time errors report AD_LOAD_MS_ERROR.
 */
package com.lorvivia.sdk.ad.ms.listener;

import android.app.Activity;

import com.meishu.sdk.core.ad.splash.ISplashAd;
import com.meishu.sdk.core.ad.splash.SplashAdListener;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.CommonListenerIntercept;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

import unnamed.AdErrorCode;

public class MSSplashListener extends CommonListenerIntercept implements SplashAdListener {

    public MSSplashListener(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        super(adInfo, absAdCallBack);
    }

    @Override
    public void onAdLoaded(ISplashAd splashAd) {
        splashAd.setInteractionListener(() -> mAbsAdCallBack.onAdClicked(mAdInfo));
    }

    @Override
    public void onAdError() {
        Activity activity = mAdInfo.getAdParameter().getActivity();
        // Both branches run on the UI thread, which the container change needs; a null or
        // finishing activity suppresses the error entirely.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (isToShowStatus) {
                    mAdInfo.getAdParameter().getViewContainer().removeAllViews();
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
        // Exceptions from onAdClose are swallowed.
        try {
            mAbsAdCallBack.onAdClose(mAdInfo);
        } catch (Exception e) {
        }
    }
}

/*
 * Passes reward video events for one AdInfo to AbsAdCallBack. On load it registers click and media
 * listeners on the RewardVideoAd, caches the ad and this listener, then reports success. onReward
 * maps to onVideoRewardEvent, and errors are split into show and load failures by isToShowStatus.
 */
package com.lorvivia.sdk.ad.ms.listener;

import android.app.Activity;

import com.meishu.sdk.core.ad.reward.RewardVideoAd;
import com.meishu.sdk.core.ad.reward.RewardVideoAdListener;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.CommonListenerIntercept;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

import unnamed.AdErrorCode;

public class MSRewardVideoListener extends CommonListenerIntercept implements RewardVideoAdListener {

    public MSRewardVideoListener(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        super(adInfo, absAdCallBack);
    }

    @Override
    public void onAdLoaded(RewardVideoAd rewardVideoAd) {
        rewardVideoAd.setInteractionListener(() -> mAbsAdCallBack.onAdClicked(mAdInfo));
        // The media listener's single callback is reported as video completion.
        rewardVideoAd.setMediaListener(() -> mAbsAdCallBack.onAdVideoComplete(mAdInfo));
        mAdInfo.mCacheObject = rewardVideoAd;
        mAdInfo.mCacheListener = this;
        mAbsAdCallBack.onAdLoadSuccess(mAdInfo);
    }

    @Override
    public void onReward() {
        mAbsAdCallBack.onVideoRewardEvent(mAdInfo);
    }

    @Override
    public void onAdError() {
        // Runs on the UI thread, and only when the activity is present and not finishing;
        // otherwise the error is not reported.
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
        mAbsAdCallBack.onAdClose(mAdInfo);
    }

    @Override
    public void onVideoCached() {

    }
}

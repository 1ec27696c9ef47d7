/*
 * Subclasses override only the events they handle.
 */
package com.lorvivia.sdk.ad.listener;

import com.lorvivia.sdk.ad.entity.AdInfo;

/** Stand-in for the ad SDK's AbsAdCallBack: ad events; each defaults to nothing. */
public abstract class AbsAdCallBack {

    public void onAdLoadSuccess(AdInfo adInfo) {
    }

    public void onReadyToShow(AdInfo adInfo) {
    }

    public void onAdShow(AdInfo adInfo) {
    }

    public void onAdClicked(AdInfo adInfo) {
    }

    public void onAdClose(AdInfo adInfo) {
    }

    public void onAdError(AdInfo adInfo, int errorCode, String message) {
    }

    public void onShowError(int errorCode, String message) {
    }

    public void onAdVideoComplete(AdInfo adInfo) {
    }

    public void onVideoRewardEvent(AdInfo adInfo) {
    }
}

/*
 * Turns a native template load into a ready View. The first RecyclerAdData in the delivered list
 * is inflated by MsViewHelper. The View, this listener and the raw data are cached on AdInfo
 * before success is reported. A null or empty list, a null first entry or a null inflated View
 * each report AD_LOAD_MS_ERROR. Show-time errors and closing both clear the AdParameter view
 * container.
 */
package com.lorvivia.sdk.ad.ms.listener;

import android.app.Activity;
import android.view.View;

import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecyclerAdListener;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.entity.CommonListenerIntercept;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.lorvivia.sdk.ad.ms.utils.MsViewHelper;

import java.util.List;

import unnamed.AdErrorCode;

public class MSRecyclerAdListener extends CommonListenerIntercept implements RecyclerAdListener {

    public MSRecyclerAdListener(AdInfo adInfo, AbsAdCallBack absAdCallBack) {
        super(adInfo, absAdCallBack);
    }

    @Override
    public void onAdLoaded(List<RecyclerAdData> adDataList) {
        // Entries past index 0 are ignored; for example, a list of three items yields one View
        // built from the first.
        if (adDataList != null && adDataList.size() > 0) {
            RecyclerAdData recyclerAdData = adDataList.get(0);
            if (recyclerAdData != null) {
                View view = MsViewHelper.inflateView(mAdInfo,recyclerAdData);
                if (view != null) {
                    mAdInfo.mCacheObject = view;
                    mAdInfo.mCacheListener = this;
                    // The raw data is kept next to the inflated View, so code reading the cache
                    // can reach both.
                    mAdInfo.mExtraCacheObject = recyclerAdData;
                    mAbsAdCallBack.onAdLoadSuccess(mAdInfo);
                } else {
                    mAbsAdCallBack.onAdError(mAdInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
                }
            } else {
                mAbsAdCallBack.onAdError(mAdInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
            }
        } else {
            mAbsAdCallBack.onAdError(mAdInfo, AdErrorCode.AD_LOAD_MS_ERROR.code, AdErrorCode.AD_LOAD_MS_ERROR.message);
        }
    }

    @Override
    public void onAdError() {
        Activity activity = mAdInfo.getAdParameter().getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (isToShowStatus) {
                    // Because of this null check, a show failure is still reported when no
                    // container was supplied.
                    if (mAdInfo.getAdParameter().getViewContainer() != null) {
                        mAdInfo.getAdParameter().getViewContainer().removeAllViews();
                    }
                    mAbsAdCallBack.onAdError(mAdInfo, AdErrorCode.AD_SHOW_FAILED.code, AdErrorCode.AD_SHOW_FAILED.message);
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
        try {
            // Each link of the chain is null-checked, so close is still reported without a
            // container; if removeAllViews throws, the exception is swallowed and onAdClose is
            // skipped.
            if (mAdInfo != null && mAdInfo.getAdParameter() != null && mAdInfo.getAdParameter().getViewContainer() != null) {
                mAdInfo.getAdParameter().getViewContainer().removeAllViews();
            }
            mAbsAdCallBack.onAdClose(mAdInfo);
        } catch (Exception e) {

        }
    }
}

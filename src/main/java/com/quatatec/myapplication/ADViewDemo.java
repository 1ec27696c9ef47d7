/*
 * Demo panel whose buttons each trigger one ad load through the XNSDK singleton. The constructor
 * inflates view_ad into this FrameLayout and registers this view as the click listener for each
 * button. onClick picks the load call by button id. Rewarded video loads take only the host
 * activity. Banner, native template and interaction loads also receive adContainer, so all of them
 * render into one shared container. Most calls pass a null callback, so no load result comes back
 * to this class. The two feed buttons that pass an AbsAdCallBack subclass are the exceptions.
 */
package com.quatatec.myapplication;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatatec.rich.XNSDK;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.quatatec.rich.adPostion.InsertAd;
import com.quatatec.rich.adPostion.NativeTemplateAd;

public class ADViewDemo extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private final Activity hostActivity;
    ViewGroup adContainer;

    /**
     * The context must be an Activity, because it is cast below and a non-Activity context throws
     * ClassCastException.
     */
    public ADViewDemo(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.white));
        hostActivity = (Activity) context;
        // Passing this as the parent attaches the layout's views to this FrameLayout, and inflate
        // then returns that parent, so rootView is this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_ad, this);
        // Every banner, feed and interaction button below renders into this same container.
        adContainer = rootView.findViewById(R.id.ad_container);
        rootView.findViewById(R.id.loadVideoBtn).setOnClickListener(this);
        rootView.findViewById(R.id.loadVideo2Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadVideo3Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadVideo4Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadVideo5Btn).setOnClickListener(this);

        rootView.findViewById(R.id.loadBannerBtn).setOnClickListener(this);
        rootView.findViewById(R.id.loadBanner2Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadBanner3Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadBanner4Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadBanner5Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadBanner6Btn).setOnClickListener(this);

        rootView.findViewById(R.id.loadFeed1Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadFeed2Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadFeed3Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadFeed4Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadFeed5Btn).setOnClickListener(this);
        rootView.findViewById(R.id.loadFeed6Btn).setOnClickListener(this);

        // Only one interaction button is wired; any view id not registered here never reaches
        // onClick.
        rootView.findViewById(R.id.loadInsert1Btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are matched in order and at most one branch runs; an unmatched id does nothing.
        if (v.getId() == R.id.loadVideoBtn) {
            // The null callback means success, failure and reward events are not reported back
            // here.
            XNSDK.getInstance().loadMidasRewardVideoAdSpeed(hostActivity, null);
        } else if (v.getId() == R.id.loadVideo2Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdGoldShortage(hostActivity, null);
        } else if (v.getId() == R.id.loadVideo3Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdGoldFreeTreasureChest(hostActivity, null);
        } else if (v.getId() == R.id.loadVideo4Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdTurntable(hostActivity, null);
        } else if (v.getId() == R.id.loadVideo5Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdOffline(hostActivity, null);
        } else if (v.getId() == R.id.loadBannerBtn) {
            // Banner loads differ only in the SDK method used; each passes the shared container
            // and no callback.
            XNSDK.getInstance().loadMidasBannerAdCountDown(hostActivity, adContainer, null);
        } else if (v.getId() == R.id.loadBanner2Btn) {
            XNSDK.getInstance().loadMidasBannerAdGoldShortage(hostActivity, adContainer, null);
        } else if (v.getId() == R.id.loadBanner3Btn) {
            XNSDK.getInstance().loadMidasBannerAdComposite(hostActivity, adContainer, null);
        } else if (v.getId() == R.id.loadBanner4Btn) {
            XNSDK.getInstance().loadMidasBannerAdSpeed(hostActivity, adContainer, null);
        } else if (v.getId() == R.id.loadBanner5Btn) {
            XNSDK.getInstance().loadMidasBannerAdLevel(hostActivity, adContainer, null);
        } else if (v.getId() == R.id.loadBanner6Btn) {
            XNSDK.getInstance().loadMidasBannerAdOffline(hostActivity, adContainer, null);
        } else if (v.getId() == R.id.loadFeed1Btn) {
            // Both overrides only call super, so this callback behaves the same as a plain
            // AbsAdCallBack.
            XNSDK.getInstance().loadMidasNativeTemplate(hostActivity, NativeTemplateAd.COUNT_DOWN, adContainer, new AbsAdCallBack() {
                @Override
                public void onAdLoadSuccess(AdInfo adInfo) {
                    super.onAdLoadSuccess(adInfo);
                }

                @Override
                public void onShowError(int code, String msg) {
                    super.onShowError(code, msg);
                }
            });
        } else if (v.getId() == R.id.loadFeed2Btn) {
            // The remaining feed buttons reuse loadMidasNativeTemplate and select the template
            // with a NativeTemplateAd constant.
            XNSDK.getInstance().loadMidasNativeTemplate(hostActivity, NativeTemplateAd.GOLD_SHORTAGE, adContainer, null);
        } else if (v.getId() == R.id.loadFeed3Btn) {
            XNSDK.getInstance().loadMidasNativeTemplate(hostActivity, NativeTemplateAd.SPEED_WINDOW, adContainer, null);
        } else if (v.getId() == R.id.loadFeed4Btn) {
            XNSDK.getInstance().loadMidasNativeTemplate(hostActivity, NativeTemplateAd.FREE_BOX, adContainer, null);
        } else if (v.getId() == R.id.loadFeed5Btn) {
            XNSDK.getInstance().loadMidasNativeTemplate(hostActivity, NativeTemplateAd.UPDATE_WINDOW, adContainer, null);
        } else if (v.getId() == R.id.loadFeed6Btn) {
            // onAdShow is overridden with an empty body and no super call, so whatever the base
            // class does when the ad shows is skipped for this template.
            XNSDK.getInstance().loadMidasNativeTemplate(hostActivity, NativeTemplateAd.GOLD_OFFLINE, adContainer, new AbsAdCallBack() {
                @Override
                public void onAdShow(AdInfo adInfo) {

                }
            });
        } else if (v.getId() == R.id.loadInsert1Btn) {
            // Unlike the video loads, the interaction ad also receives the container along with an
            // InsertAd style constant.
            XNSDK.getInstance().loadMidasInteraction(hostActivity, InsertAd.BUBBLE_RED_PACKAGE, adContainer, null);
        }
    }
}

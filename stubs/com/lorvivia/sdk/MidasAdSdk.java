package com.lorvivia.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.lorvivia.sdk.config.AdConfig;

import java.util.List;

/**
 * Stand-in for the ad SDK's entry point: logs the config it was started with and the slots asked
 * to be preloaded. The ads themselves are served by rich.AdSdkHelper.
 */
public class MidasAdSdk {

    private static Application application;
    private static final AdsManager adsManager = new AdsManager();

    public static class AdsManager {
        public void preLoad(Activity activity, List<String> adPositionIds) {
            Log.d("MidasAdSdk", "preLoad " + adPositionIds);
        }
    }

    public static void init(Application app, AdConfig adConfig) {
        application = app;
        Log.d("MidasAdSdk", "init appId=" + adConfig.appId + " channel=" + adConfig.channel);
    }

    public static AdsManager getAdsManger() {
        return adsManager;
    }
}

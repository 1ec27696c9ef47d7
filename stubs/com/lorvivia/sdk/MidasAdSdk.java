package com.lorvivia.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.lorvivia.sdk.config.AdConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ad SDK's entry point: keeps the config it was started with and the slots asked
 * to be preloaded. The ads themselves are served by rich.AdSdkHelper.
 */
public class MidasAdSdk {

    private static AdConfig config;
    private static Application application;
    private static final AdsManager adsManager = new AdsManager();

    public static class AdsManager {
        private final Set<String> preloaded = new LinkedHashSet<>();

        public void preLoad(Activity activity, List<String> adPositionIds) {
            preloaded.addAll(adPositionIds);
            Log.d("MidasAdSdk", "preLoad " + adPositionIds);
        }

        public List<String> getPreloaded() {
            return new ArrayList<>(preloaded);
        }
    }

    public static void init(Application app, AdConfig adConfig) {
        application = app;
        config = adConfig;
        Log.d("MidasAdSdk", "init appId=" + adConfig.appId + " channel=" + adConfig.channel);
    }

    public static boolean isInit() {
        return config != null;
    }

    public static AdConfig getConfig() {
        return config;
    }

    public static AdsManager getAdsManger() {
        return adsManager;
    }
}

/*
 * Build fills one AdConfig in place, and build() returns that same instance, so setter calls made
 * after build() still change it.
 */
package com.lorvivia.sdk.config;

import com.lorvivia.sdk.ad.entity.ScreenOrientation;

/** Stand-in for the ad SDK's AdConfig: the settings MidasAdSdk.init takes, made by AdConfig.Build. */
public class AdConfig {
    public String appId;
    public String productId;
    public String channel;
    public String serverUrl;
    public boolean isFormal;
    public String csjAppId;
    public ScreenOrientation screenOrientation = ScreenOrientation.VERTICAL;

    public static class Build {
        private final AdConfig config = new AdConfig();

        public Build setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Build setProductId(String productId) {
            config.productId = productId;
            return this;
        }

        public Build setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Build setServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Build setIsFormal(boolean isFormal) {
            config.isFormal = isFormal;
            return this;
        }

        public Build setCsjAppId(String csjAppId) {
            config.csjAppId = csjAppId;
            return this;
        }

        public Build setScreenOrientation(ScreenOrientation orientation) {
            config.screenOrientation = orientation;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}

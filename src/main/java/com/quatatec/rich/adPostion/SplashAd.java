package com.quatatec.rich.adPostion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 开屏广告
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SplashAd {
    /**
     * 开屏_热启动
     */
    String SPLASH_AD_HOT = "adpos_4889159401";
    /**
     * 开屏_冷启动
     */
    String SPLASH_AD_COLD = "adpos_3209706301";
}

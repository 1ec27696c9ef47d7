package com.quatatec.rich.adPostion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 插屏广告
 */
@Retention(RetentionPolicy.SOURCE)
public @interface InsertAd {
    /**
     * 气泡界面插屏
     */
    String BUBBLE_RED_PACKAGE = "adpos_8865844521";
}

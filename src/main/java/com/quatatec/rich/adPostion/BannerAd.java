/*
 * Holds the banner ad-position keys as string constants inside an annotation type kept only in
 * source; callers refer to them by name and the annotation itself is dropped at compile time.
 */
package com.quatatec.rich.adPostion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Banner类型广告
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BannerAd {
    String BANNER_AD_POSITION_LEVEL = "adpos_5080660811";
    String BANNER_AD_POSITION_COMPOSITE = "adpos_5638402111";
    String BANNER_AD_POSITION_OFFLINE = "adpos_1955060511";
    String BANNER_AD_POSITION_SPEED = "adpos_7756057611";
    String BANNER_AD_POSITION_COUNTDOWN = "adpos_6851329511";
    String BANNER_AD_POSITION_GOLD_SHORTAGE = "adpos_3304100111";
    /**
     * 跳关界面广告
     */
    String BANNER_JUMP_LEVEL = "adpos_2128986011";
}

/*
 * Holds the native-template ad-position keys as compile-time string constants in a source-only
 * annotation, so code selects a placement by constant name rather than by its literal key.
 */
package com.quatatec.rich.adPostion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 信息流
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NativeTemplateAd {
    String GOLD_OFFLINE = "adpos_2860503651";
    /**
     * 加速界面信息流
     */
    String SPEED_WINDOW = "adpos_4654284651";
    String UPDATE_WINDOW = "adpos_7495948851";
    /**
     * 倒计时信息流
     */
    String COUNT_DOWN = "adpos_5023443351";
    /**
     * 免费宝箱
     */
    String FREE_BOX = "adpos_7865447951";
    /**
     * 金币不足
     */
    String GOLD_SHORTAGE = "adpos_2744447951";
}

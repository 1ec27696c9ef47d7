/*
 * Holds the reward-video ad-position keys as string constants in a source-only annotation. Fields
 * in an annotation type are implicitly public static final, so references compile to the literal
 * value and any change here only reaches callers once they are recompiled.
 */
package com.quatatec.rich.adPostion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 激励视频
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RewardVideoAd {

    String REWARD_VIDEO_UPGRADE_RV = "adpos_4213035641";
    String REWARD_VIDEO_BUBBLE = "adpos_3752022241";
    /**
     * 免费宝箱
     */
    String REWARD_VIDEO_POS_FREE_TREASURE_CHEST = "adpos_4584219241";
    /**
     * 转盘
     */
    String REWARD_VIDEO_POS_TURNTABLE = "adpos_5356042041";
    /**
     * 加速
     */
    String REWARD_VIDEO_POS_SPEED = "adpos_7104061241";
    String REWARD_VIDEO_AUTO_MERGE = "adpos_9602801241";
    String REWARD_VIDEO_POS_OFFLINE = "adpos_5757488741";
    String REWARD_VIDEO_WORSHIP = "adpos_2864117641";
    /**
     * 跳关
     */
    String REWARD_VIDEO_JUMP_LEVEL_RV = "adpos_8507247241";
    /**
     * 金币不足激励视频
     */
    String REWARD_VIDEO_POS_GOLD_SHORTAGE = "adpos_4255797141";

}

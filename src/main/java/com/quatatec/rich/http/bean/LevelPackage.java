/*
 * Serializable carrier for level-related values: a level amount, a red packet level and its list,
 * a web domain, rates, counts and the auto compose duration. Each field is package-private and is
 * reached only through a matching getter and setter with no checks or conversion, so callers get
 * values exactly as they were set. Amounts are kept as strings, while counts and rates are kept as
 * ints.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;
import java.util.List;

public class LevelPackage implements Serializable {
    /**
     * Kept as text, so any numeric use has to parse it; null when never set.
     */
    String levelAmount;
    int redPacketLevel;
    String h5Domain;
    int clickRate;
    int bubbleTimes;
    int jumpLevelCount;
    int jumpLevelRate;
    int autoComposeTimes;
    List<String> redPacketLevelList;
    /**
     * Also text, like levelAmount; null until set.
     */
    String partnerAverageAmount;

    // 自动合成时长
    int autoComposeDuration;

    public String getLevelAmount() {
        return levelAmount;
    }

    public void setLevelAmount(String levelAmount) {
        this.levelAmount = levelAmount;
    }

    public int getRedPacketLevel() {
        return redPacketLevel;
    }

    public void setRedPacketLevel(int redPacketLevel) {
        this.redPacketLevel = redPacketLevel;
    }

    public String getH5Domain() {
        return h5Domain;
    }

    public void setH5Domain(String h5Domain) {
        this.h5Domain = h5Domain;
    }

    public int getClickRate() {
        return clickRate;
    }

    public void setClickRate(int clickRate) {
        this.clickRate = clickRate;
    }

    public int getBubbleTimes() {
        return bubbleTimes;
    }

    public void setBubbleTimes(int bubbleTimes) {
        this.bubbleTimes = bubbleTimes;
    }

    public int getJumpLevelCount() {
        return jumpLevelCount;
    }

    public void setJumpLevelCount(int jumpLevelCount) {
        this.jumpLevelCount = jumpLevelCount;
    }

    public int getJumpLevelRate() {
        return jumpLevelRate;
    }

    public void setJumpLevelRate(int jumpLevelRate) {
        this.jumpLevelRate = jumpLevelRate;
    }

    public int getAutoComposeTimes() {
        return autoComposeTimes;
    }

    public void setAutoComposeTimes(int autoComposeTimes) {
        this.autoComposeTimes = autoComposeTimes;
    }

    public List<String> getRedPacketLevelList() {
        return redPacketLevelList;
    }

    /**
     * The list reference is stored and returned as it is, so a caller's changes through it are
     * seen by every holder of this object.
     */
    public void setRedPacketLevelList(List<String> redPacketLevelList) {
        this.redPacketLevelList = redPacketLevelList;
    }

    public String getPartnerAverageAmount() {
        return partnerAverageAmount;
    }

    public void setPartnerAverageAmount(String partnerAverageAmount) {
        this.partnerAverageAmount = partnerAverageAmount;
    }

    public int getAutoComposeDuration() {
        return autoComposeDuration;
    }

    public void setAutoComposeDuration(int autoComposeDuration) {
        this.autoComposeDuration = autoComposeDuration;
    }
}

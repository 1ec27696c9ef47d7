package com.quatatec.rich.http.bean;

import java.io.Serializable;

/**
 * Rewarded-video limits: seconds between videos, the daily limit and today's count.
 */
public class WatchAdBean implements Serializable {
    private int videoInterval;
    private int limitCount;
    private int currentCount;

    public int getVideoInterval() {
        return videoInterval;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }
}

package com.lorvivia.sdk.ad.entity;

/**
 * Stand-in for the ad SDK's AdInfo: the slot an ad was loaded for and the network (adUnion) that
 * served it. The stand-in serves every ad itself, so adUnion names it.
 */
public class AdInfo {

    public static class ParallelStrategy {
        public String adUnion;
        public String adId;
    }

    public String adPositionId;
    public ParallelStrategy mParallelStrategy;

    public AdInfo(String adPositionId, String adUnion) {
        this.adPositionId = adPositionId;
        mParallelStrategy = new ParallelStrategy();
        mParallelStrategy.adUnion = adUnion;
        mParallelStrategy.adId = adPositionId;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    @Override
    public String toString() {
        return "AdInfo{" + adPositionId + ", " + mParallelStrategy.adUnion + "}";
    }
}

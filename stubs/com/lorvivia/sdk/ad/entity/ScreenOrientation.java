package com.lorvivia.sdk.ad.entity;

/** Stand-in for the ad SDK's ScreenOrientation: the orientation the SDK's ads are laid out for. */
public enum ScreenOrientation {
    VERTICAL
}

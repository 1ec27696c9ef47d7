package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for umeng's UMConfigure: logs the app key and channel analytics is started with, if
 * its log is enabled.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.d("UMConfigure", "init " + appKey + " " + channel);
        }
    }
}

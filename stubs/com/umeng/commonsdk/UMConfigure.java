package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for umeng's UMConfigure: keeps the app key and channel analytics was started with. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String ch, int deviceType, String pushSecret) {
        appKey = key;
        channel = ch;
        if (logEnabled) {
            Log.d("UMConfigure", "init " + key + " " + ch);
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }
}

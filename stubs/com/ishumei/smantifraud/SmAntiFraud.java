/*
 * create must run before getDeviceId returns anything but empty. The id is "sm" followed by the
 * SHA-1 hex of the organization and ANDROID_ID, or of serial plus model when there is no
 * ANDROID_ID.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Stand-in for Shumei's SmAntiFraud: keeps its options and gives a device id derived from the
 * device's ANDROID_ID and the organization (empty before create).
 */
public class SmAntiFraud {

    public static class SmOption {
        private String organization;
        private String ainfoKey;
        private String publicKey;
        private String channel;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAinfoKey(String ainfoKey) {
            this.ainfoKey = ainfoKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    private static volatile String deviceId = "";
    private static SmOption option;

    public static void create(Context context, SmOption smOption) {
        option = smOption;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = android.os.Build.SERIAL + android.os.Build.MODEL;
        }
        deviceId = "sm" + sha1(smOption.organization + ":" + androidId);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}

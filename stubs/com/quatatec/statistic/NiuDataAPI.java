/*
 * Events go into one synchronized static list that grows for the life of the process. getEvents
 * copies that list while holding its lock, so callers iterate a snapshot. init only seeds a UUID
 * preference, and getIp returns the first matching address in interface enumeration order.
 */
package com.quatatec.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the analytics SDK's NiuDataAPI: records each event (type, code, name, params) in
 * memory and logs it instead of uploading it.
 */
public class NiuDataAPI {

    public static class Event {
        public final String type;
        public final String code;
        public final String name;
        public final String params;

        Event(String type, String code, String name, JSONObject params) {
            this.type = type;
            this.code = code;
            this.name = name;
            this.params = params == null ? "{}" : params.toString();
        }

        @Override
        public String toString() {
            return type + " " + code + " " + name + " " + params;
        }
    }

    private static String imei = "";
    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /** Gives the device its analytics UUID (kept in the NIU_DATA_PROVIDER preferences) once. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NIU_DATA_PROVIDER", Context.MODE_PRIVATE);
        if (prefs.getString("UUID", "").isEmpty()) {
            prefs.edit().putString("UUID", UUID.randomUUID().toString()).apply();
        }
    }

    public static void setIMEI(String value) {
        imei = value == null ? "" : value;
    }

    /** The device's first non-loopback IPv4 address, "" if it has none. */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static void trackClick(String eventCode, String eventName, JSONObject params) {
        record(new Event("click", eventCode, eventName, params));
    }

    public static void trackEvent(String eventCode, String eventName, JSONObject params) {
        record(new Event("custom", eventCode, eventName, params));
    }

    public static void onPageStart(String pageCode, String pageName) {
        record(new Event("page_start", pageCode, pageName, null));
    }

    public static void onPageEnd(String pageCode, String pageName, JSONObject params) {
        record(new Event("page_end", pageCode, pageName, params));
    }

    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(Event event) {
        events.add(event);
        Log.d("NiuDataAPI", event.toString());
    }
}

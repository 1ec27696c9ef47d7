/*
 * Sends analytics events through NiuDataAPI with a JSON payload. Each entry point replaces one
 * shared static payload and adds a device id, the public IP and a cached id. It then copies its
 * own parameters and picks the click, custom or page call, which stamps event_type before sending.
 */
package rich;

import com.quatatec.statistic.NiuDataAPI;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StatTracker {
    private static JSONObject payload;

    private static void addCommonParams() {
        putParam("device_id", DeviceInfo.getImei(AppContext.getApplication()));
        putParam("pub_ip", DeviceInfo.getIpAddress());
        putParam("game_id", DeviceInfo.cachedDeviceId);
    }

    public static void track(String params) {
        try {
            // Expects event_type, current_page_id, event_name, event_code and an extra object; a
            // missing key throws JSONException, which is caught below, and nothing is sent.
            payload = new JSONObject(params);
            // Common keys overwrite same-named keys from the input, and extra entries, copied
            // next, overwrite both.
            addCommonParams();

            String eventType = payload.getString("event_type");
            String currentPageId = payload.getString("current_page_id");
            String eventName = payload.getString("event_name");
            String eventCode = payload.getString("event_code");
            JSONObject extra = payload.getJSONObject("extra");

            // add params
            Iterator<String> it = extra.keys();
            while (it.hasNext()) {
                String name = it.next();
                putParam(name, extra.getString(name));
            }

            // Event types other than click, custom and view_page are parsed but never sent.
            if ("click".equals(eventType)) {
                putParam("current_page_id", currentPageId);
                trackClickEvent(eventCode, eventName);
            }
            else if ("custom".equals(eventType)) {
                putParam("current_page_id", currentPageId);
                trackCustomEvent(eventCode, eventName);
            }
            else if ("view_page".equals(eventType)) {
                String pageViewFlag = payload.getString("page_view_flag");
                // page_view_flag "0" marks a page start and "1" a page end; any other value sends
                // nothing.
                if ("0".equals(pageViewFlag)) {
                    trackPageStart(eventCode, eventName);
                }
                else if ("1".equals(pageViewFlag)) {
                    trackPageEnd(eventCode, eventName);
                }
            }
        }
        catch (Exception e) {
            // Parse and send errors are printed and dropped, so callers never see a failure.
            e.printStackTrace();
        }
    }

    private static void trackClickEvent(String eventCode, String eventDetail) {
        // event_type is forced to match the call, replacing any value carried in from the input.
        putParam("event_type", "click");
        NiuDataAPI.trackClick(eventCode, eventDetail, payload);
    }

    private static void trackCustomEvent(String eventCode, String eventDetail) {
        putParam("event_type", "custom");
        NiuDataAPI.trackEvent(eventCode, eventDetail, payload);
    }

    public static void trackPageStart(String pageCode, String pageName) {
        putParam("event_type", "view_page");
        // Page start sends no payload; only page end passes payload.
        NiuDataAPI.onPageStart(pageCode, pageName);
    }

    public static void trackPageEnd(String pageCode, String pageName) {
        putParam("event_type", "view_page");
        NiuDataAPI.onPageEnd(pageCode, pageName, payload);
    }

    /**
     * Writes one string into the shared payload and returns it; a failed put is printed and
     * skipped.
     */
    private static JSONObject putParam(String name, String value) {
        try {
            payload.put(name, value);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    public static void trackClickWithParams(String currentPageId, String eventCode, String eventName, JSONObject params) {
        // The caller's object becomes the payload, so it holds the added common and event keys
        // after the call.
        payload = params;
        addCommonParams();
        putParam("current_page_id", currentPageId);
        trackClickEvent(eventCode, eventName);
    }

    public static void trackEventWithParams(String currentPageId, String eventCode, String eventName, JSONObject params) {
        payload = params;
        addCommonParams();
        putParam("current_page_id", currentPageId);
        trackCustomEvent(eventCode, eventName);
    }

    public static void trackPageWithParams(String currentPageId, String pageCode, String pageName, JSONObject params, boolean pageEnd) {
        payload = params;
        addCommonParams();
        putParam("current_page_id", currentPageId);
        // pageEnd picks between the two page calls; the common keys and page id are added either
        // way.
        if (pageEnd) {
            trackPageEnd(pageCode, pageName);
        }
        else {
            trackPageStart(pageCode, pageName);
        }
    }
}

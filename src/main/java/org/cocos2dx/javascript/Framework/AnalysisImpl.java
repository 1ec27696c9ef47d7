/*
 * Forwards game analytics events to StatTracker as one JSON string. sendEvent parses a query-style
 * extras string into a flat JSON object, wraps it with the event type, ids and name, and posts the
 * track call to the UI thread. It uses the activity stored by init, which must be called first.
 */
package org.cocos2dx.javascript.Framework;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.Utils.LogUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import rich.StatTracker;

public class AnalysisImpl {
    public static final String TAG = "AnalysisImpl";

    //mContext对象
    public static Cocos2dxActivity mContext;

    //初始化
    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }

    /**
     * 发送事件
     * @param pageId 对应当前页面的id
     * @param eventId 用户操作事件的id
     * @param eventName 可先空着，一般来说这里为空即可，可以另外的将父模块名放置extraStr,如&parentName=subScene娱乐场中
     * @param extraStr 示例值:qty=1&name=pants
     */
    public static void sendEvent(String eventType, String pageId, String eventId, String eventName, String extraStr) {
        LogUtils.log(TAG, "sendEvent: eventType " + eventType + "  pageId " + pageId + "   eventId " + eventId + "   eventName " + eventName + " extraStr  " + extraStr);

        //extraStr转化成Json
        final JSONObject extraJsonObject = new JSONObject();
        try {
            Map<String, String> map = new HashMap<>();
            String[] arrTemp;
            // A string without '&' is treated as a single pair; a null extraStr throws inside the
            // try, is logged, and leaves the extras empty.
            if (extraStr.contains("&")) {
                arrTemp = extraStr.split("&");

            } else {
                arrTemp = new String[1];
                arrTemp[0] = extraStr;
            }
            //遍历key value对
            for (String param : arrTemp) {
                // Example: "qty=1&name=pants" yields {"qty":"1","name":"pants"}; "flag=" yields
                // flag with an empty value because split drops trailing empty strings; a part with
                // no '=' is skipped; and from "a=b=c" only a to b is kept.
                if (param.contains("=")) {
                    String[] strMap = param.split("=");
                    if (strMap.length == 1) {
                        extraJsonObject.put(strMap[0], "");
                    } else {
                        extraJsonObject.put(strMap[0], strMap[1]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sendEvent: parse extraStr exception ");
        }

        // The fields StatTracker.track reads: the ids, the event name and the parsed extras.
        final JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("current_page_id", pageId);
            event.put("event_name", eventName);
            event.put("event_code", eventId);
            event.put("extra", extraJsonObject);
        } catch (Exception e) {
            Log.e(TAG, "sendEvent: build event exception ");
        }
        // The event is built on the calling thread; only the track call is posted to the UI
        // thread.
        mContext.runOnUiThread(() -> StatTracker.track(event.toString()));
    }
}

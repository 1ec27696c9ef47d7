/*
 * Sends messages to the debug log only while enabled, which is off by default; null or empty
 * messages are dropped.
 */
package rich;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
    static boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (DebugLog.enabled && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }
}

/*
 * Converts dp to pixels by delegating to DeviceInfo.dpToPx, and reads the screen width in pixels.
 */
package rich;

import android.content.Context;

/**
 * Screen sizes for the views; dp conversion is DeviceInfo's.
 */
public class ScreenUtils {

    /**
     * dp2px, dip2px and dpToPx are interchangeable names for one conversion.
     */
    public static int dp2px(Context context, float dpVal) {
        return DeviceInfo.dpToPx(context, dpVal);
    }

    public static int dip2px(Context context, float dpVal) {
        return DeviceInfo.dpToPx(context, dpVal);
    }

    public static int dpToPx(Context context, float dpVal) {
        return DeviceInfo.dpToPx(context, dpVal);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

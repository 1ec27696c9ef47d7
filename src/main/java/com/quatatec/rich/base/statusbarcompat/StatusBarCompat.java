/*
 * Static helpers that colour the window's status bar. On API 21 and up they clear the
 * translucent-status flag, let the window draw system bar backgrounds and set the colour. On API
 * 23 and up they then set or clear the light-status-bar flag. Below API 21 they do nothing.
 */
package com.quatatec.rich.base.statusbarcompat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import rich.DeviceInfo;

/**
 * Status bar colour and translucency for the SDK's activities.
 */
public class StatusBarCompat {

    /**
     * Colours the status bar; lightStatusBar asks for dark status bar icons (API 23+).
     */
    public static void setStatusBarColor(Activity activity, int statusColor, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with translucent status off and system bar
        // backgrounds drawn by the window, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        setLightStatusBar(window, lightStatusBar);
    }

    /**
     * Lets the content draw under a transparent status bar (for a full-bleed image);
     * hideStatusBarBackground makes the bar fully transparent instead of dimmed.
     */
    public static void translucentStatusBarForImage(Activity activity, boolean hideStatusBarBackground, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 0x33000000 is black at alpha 0x33, a light dimming behind the icons.
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x33000000);
        // OR-ed into the current flags so other UI flags stay. The content is laid out under the
        // status bar, with stable insets.
        int flags = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flags);
        setLightStatusBar(window, lightStatusBar);
    }

    public static int getStatusBarHeight(Activity activity) {
        return DeviceInfo.getStatusBarHeight(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // Read-modify-write changes only the light-status-bar bit; when set, it asks for dark
        // icons.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}

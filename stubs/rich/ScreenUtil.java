package rich;

import android.content.res.Resources;

/**
 * Stand-in for the pull-to-refresh library's screen helper: dp to pixels on the screen's density.
 */
public class ScreenUtil {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

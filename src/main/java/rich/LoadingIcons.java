/*
 * Looks up the drawable named refresh_loading_down by name, giving 0 if no such drawable exists.
 */
package rich;

import android.support.annotation.DrawableRes;

public class LoadingIcons {
    @DrawableRes
    public static int getRefreshDownIcon() {
        return ResourceUtil.getDrawableRes(AppContext.getApplication(), "refresh_loading_down");
    }
}

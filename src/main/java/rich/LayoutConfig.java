/*
 * Holds static pixel sizes for the game screen, filled by computeLayout from screenHeight. The
 * caller must set screenHeight first, since it starts at 0. The height is split into a top area,
 * three rows of cat cells and a bottom bar, and catColumnMargin takes a third of whatever height
 * is left.
 */
package rich;

import android.app.Activity;

/**
 * 页面计算大小配置
 */
public class LayoutConfig {

    public static int screenHeight;
    public static int catWidth;
    public static int catHeight;
    public static int statusIconSize;
    public static int closeIconSize;
    public static int catLargeWidth = 71;
    public static int catLargeHeight = 71;
    public static int topHeight;
    public static int catColumnMargin;
    public static int topViewHeight;
    public static int bottomViewHeight;
    public static int spareSize;

    public static void computeLayout(Activity activity) {

        topViewHeight = (int) (screenHeight * 0.48);

        bottomViewHeight = ScreenUtils.dp2px(activity, 100);

        topHeight = topViewHeight;

        catHeight = ScreenUtils.dp2px(activity, 71);
        catWidth = ScreenUtils.dp2px(activity, 71);

        statusIconSize = ScreenUtils.dp2px(activity, 50);
        closeIconSize = ScreenUtils.dp2px(activity, 50);

        catColumnMargin = (screenHeight - topViewHeight - bottomViewHeight - catHeight * 3) / 3;

        // Fallback when the gap is under 6 dp: the top area shrinks to 43 % and 15 dp more is
        // added. Take screenHeight 1600, bottom 300 px, cats 213 px and 15 dp as 45 px. The first
        // try gives (1600-768-300-639)/3 = -35, and the second gives (1600-688-300+45-639)/3 = 6.
        if (catColumnMargin < ScreenUtils.dp2px(activity, 6)) {
            topViewHeight = (int) (screenHeight * 0.43);
            topHeight = topViewHeight;
            catColumnMargin = (screenHeight
                    - topViewHeight
                    - bottomViewHeight
                    + ScreenUtils.dp2px(activity, 15)
                    - catHeight * 3) / 3;
        }
        DebugLog.debug("ConfigData", "revision: CAT_COLUMN_MARGIN " + catColumnMargin
                + " getScreenHeight " + screenHeight
                + " TOP_VIEW_HEIGHT " + topViewHeight
                + " BOTTOM_VIEW_HEIGHT " + bottomViewHeight
                + " CAT_GROUP_HEIGHT " + catHeight * 3);

        catLargeHeight = ScreenUtils.dp2px(activity, 71);
        catLargeWidth = ScreenUtils.dp2px(activity, 71);
    }

}

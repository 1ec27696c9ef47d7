/*
 * Resolves Android resource ids from their names at run time, with one helper per resource type,
 * all funneling into getResourceId. Each lookup searches the app's own package and gives 0 when
 * the name is unknown or the context is null.
 */
package rich;

import android.content.Context;
import android.view.View;

public class ResourceUtil {
    @SuppressWarnings(value = {"unchecked", "unused"})
    public static <T extends View> T findView(Context context, View parent, String idName) {
        return (T)parent.findViewById(getId(context, idName));
    }

    public static int getId(Context context, String idName) {
        return getResourceId(context, idName, "id");
    }

    public static int getLayoutRes(Context context, String idName) {
        return getResourceId(context, idName, "layout");
    }

    public static int getStringRes(Context context, String idName) {
        return getResourceId(context, idName, "string");
    }

    public static String getString(Context context, String idName) {
        // An unresolved name yields id 0, for which getString throws Resources.NotFoundException.
        return context.getString(getStringRes(context, idName));
    }

    public static int getDrawableRes(Context context, String idName) {
        return getResourceId(context, idName, "drawable");
    }

    public static int getMipmapRes(Context context, String idName) {
        return getResourceId(context, idName, "mipmap");
    }

    public static int getColorRes(Context context, String idName) {
        return getResourceId(context, idName, "color");
    }

    public static int getStyleRes(Context context, String idName) {
        return getResourceId(context, idName, "style");
    }

    public static int getAnimRes(Context context, String idName) {
        return getResourceId(context, idName, "anim");
    }

    private static int getResourceId(Context context, String idName, String resType) {
        if (context != null) {
            // getIdentifier matches by name and type, for example "layout", within this app's
            // package.
            return context.getResources().getIdentifier(idName, resType, context.getPackageName());
        }
        else {
            return 0;
        }
    }
}

package rich;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Creates rounded-rectangle drawables programmatically.
 */
public class RoundRectFactory {

    /**
     * Programmatically create a rounded rectangle drawable.
     *
     * @param hexColor HTML color like "#F5F5F5", "#FAC9C1"
     * @param radius   corner radius in pixels
     */
    public static Drawable createRoundedDrawable(String hexColor, float radius) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // for strings it cannot parse.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(hexColor));
        drawable.setCornerRadius(radius);
        return drawable;
    }
}

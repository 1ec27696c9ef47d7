/*
 * Swaps a plain colour background for a GradientDrawable of the same colour whose corner radius is
 * half the current height.
 */
package com.quatatec.rich.widget.radius;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose solid background colour is drawn as a pill: corners of half the height.
 */
public class RadiusTextView extends TextView {

    public RadiusTextView(Context context) {
        super(context);
    }

    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Other backgrounds, including the GradientDrawable set below, are left untouched on later
        // size changes.
        if (getBackground() instanceof ColorDrawable) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(((ColorDrawable) getBackground()).getColor());
            // Height 40 gives radius 20, so both ends become semicircles.
            background.setCornerRadius(h / 2f);
            setBackground(background);
        }
    }
}

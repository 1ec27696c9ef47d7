/*
 * ImageView subclass that adds no behaviour; its two constructors cover creation in code and
 * inflation with XML attributes.
 */
package com.quatatec.rich.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One picture cell of NineGridImageView.
 */
public class GridImageView extends ImageView {

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

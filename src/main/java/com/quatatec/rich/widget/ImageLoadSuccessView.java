/*
 * ImageView that notifies an optional listener each time a non-null drawable is set, passing
 * itself and its context. Any image loader that calls setImageDrawable therefore triggers the
 * callback.
 */
package com.quatatec.rich.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片加载成功的回掉处理
 */
public class ImageLoadSuccessView extends ImageView {
    private OnLoadSuccessListener listener;

    public ImageLoadSuccessView(Context context) {
        this(context, null);
    }

    public ImageLoadSuccessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // The drawable is applied first, so the listener sees the new image; setting null or
        // having no listener skips the call.
        if (drawable != null && listener != null) {
            listener.onLoadSuccess(this, getContext());
        }
    }

    public void setListener(OnLoadSuccessListener listener) {
        this.listener = listener;
    }

    public interface OnLoadSuccessListener {
        void onLoadSuccess(ImageView view, Context context);
    }
}

/*
 * Loads URL images into image views through Glide bound to the application context, so requests
 * follow the app's lifecycle rather than a screen's. There are three variants: center-cropped with
 * shared default options, a rounded-corner transform built from the view's scale type, and
 * center-cropped with a fallback drawable.
 */
package rich;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(AppContext.getApplication())
                .load(url)
                .centerCrop()
                .apply(ImageOptions.defaultOptions)
                .into(imageView);
    }

    public static void loadImageScaled(ImageView imageView, String url, int radius) {
        RoundedTransform transform = RoundedTransform.create(radius, imageView.getScaleType());
        Glide.with(AppContext.getApplication())
                .load(url)
                .transform(transform)
                .into(imageView);
    }

    public static void loadImageSized(String url, int imageRes, ImageView imageView) {
        Glide.with(AppContext.getApplication())
                .load(url)
                .centerCrop()
                .placeholder(imageRes)
                .error(imageRes)
                .apply(ImageOptions.defaultOptions)
                .into(imageView);
    }
}

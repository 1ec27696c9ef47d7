/*
 * A Glide BitmapTransformation that first scales the bitmap to the target size in the manner of
 * the given scale type and then rounds the corners of the result. Its identity is the radius plus
 * the scale type, and equals, hashCode and the disk cache key are all built from those two values.
 * Glide can therefore reuse cached results only for identical settings.
 */
package rich;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: scales the bitmap as the view's scale type does, then rounds its corners.
 */
public class RoundedTransform extends BitmapTransformation {
    /**
     * Mixed into the hash and the disk cache key so they differ from other transformations' keys.
     */
    private static final String ID = "rich.RoundedTransform";
    private final int radius;
    private final ImageView.ScaleType scaleType;

    private RoundedTransform(int radius, ImageView.ScaleType scaleType) {
        this.radius = radius;
        this.scaleType = scaleType;
    }

    public static RoundedTransform create(int radius, ImageView.ScaleType scaleType) {
        return new RoundedTransform(radius, scaleType);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap scaled;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            scaled = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scaled = TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
        } else {
            // Every scale type other than the two above, FIT_XY included, falls back to fitCenter.
            scaled = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
        }
        // Rounding is applied after scaling, so the radius is measured in pixels of the final
        // output size.
        return TransformationUtils.roundedCorners(pool, scaled, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Must agree with hashCode and updateDiskCacheKey; Glide's memory and disk caches match
        // transformations through them.
        return o instanceof RoundedTransform && ((RoundedTransform) o).radius == radius && ((RoundedTransform) o).scaleType == scaleType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + scaleType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes the same string that hashCode uses, for example
        // "rich.RoundedTransform8CENTER_CROP" for radius 8.
        messageDigest.update((ID + radius + scaleType).getBytes(Charset.forName("UTF-8")));
    }
}

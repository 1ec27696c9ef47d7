/*
 * Tells the nine-picture grid how to draw and react to its images: each URL is loaded with Glide,
 * a tap opens PreviewImageActivity at the tapped index, and a long press saves that image.
 */
package rich;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quatatec.rich.ui.PreviewImageActivity;
import com.quatatec.rich.widget.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageAdapter extends NineGridImageViewAdapter<String> {
    @Override
    public void displayImage(Context context, ImageView imageView, String imageUrl) {
        // Glide is bound to the application context rather than the passed one, so loads are not
        // tied to an Activity's lifecycle.
        Glide.with(AppContext.getApplication())
                .load(imageUrl).centerCrop()
                .apply(ImageOptions.defaultOptions).into(imageView);
    }


    @Override
    public ImageView createImageView(Context context) {
        return super.createImageView(context);
    }

    @Override
    public void onImageItemClick(Context context, NineGridImageView<String> nineGridImageView, ImageView imageView, int index, ArrayList<String> list) {
        // The cast requires the grid to sit in an Activity context; any other context throws
        // ClassCastException.
        PreviewImageActivity.start((Activity) context, list, true, index, true);
    }

    @Override
    public boolean onImageItemLongClick(Context context, ImageView imageView, int index, List<String> list) {
        String imgUrl = list.get(index);
        if (context!=null && context instanceof Activity) {
            PreviewImageActivity.saveImageWithLogo(context, imgUrl);
        }
        // Always returns true, consuming the long press even when nothing is saved.
        return true;
    }

}

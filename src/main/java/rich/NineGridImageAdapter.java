package rich;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.quatatec.rich.ui.PreviewImageActivity;
import com.quatatec.rich.widget.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageAdapter extends NineGridImageAdapter2<String> {
    @Override
    protected void loadImage(Context context, ImageView imageView, String imageUrl) {
        // Loads with the application context, so the request is not tied to the hosting activity.
        ImageRequest request = (ImageRequest) ImageLoader2.with(AppContext.getApplication())
                .load(imageUrl).prepare();
        ((ImageRequest) request.withOptions(ImageOptions.defaultOptions)).into(imageView);
    }


    @Override
    protected ImageView createImageView(Context context) {
        return super.createImageView(context);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridImageView<String> nineGridImageView, ImageView imageView, int index, ArrayList<String> list) {
        PreviewImageActivity.start((Activity) context, list, true, index, true);
    }

    /**
     * index must be within list. Saving happens only when context is an Activity, yet true is
     * returned either way, consuming the long press.
     */
    @Override
    protected boolean onImageItemLongClick(Context context, ImageView imageView, int index, List<String> list) {
        String imgUrl = list.get(index);
        if (context!=null && context instanceof Activity) {
            PreviewImageActivity.saveImageWidthLogo(context, imgUrl);
        }
        return true;
    }

}

/*
 * Pages through a list of image URLs for a full-screen viewer, creating one zoomable PhotoView per
 * page and drawing it through PreviewImageActivity.showImageWithLogo. A tap on or outside the
 * photo finishes the hosting Activity, and a long press opens a bottom dialog whose save action
 * calls PreviewImageActivity.saveImageWithLogo.
 */
package rich;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quatatec.rich.ui.PreviewImageActivity;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements OnOutsidePhotoTapListener, OnPhotoTapListener {

    private Context context;
    private List<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list shows no pages, so instantiateItem is never asked for one.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so key and view are compared by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        // Allows zooming out to half the fitted size.
        photoView.setMinimumScale(0.5f);
        final String imageUrl = images.get(position);
        // A null URL leaves the page blank, but the page is still added so the page count and
        // positions stay aligned.
        if (imageUrl != null) {
            PreviewImageActivity.showImageWithLogo(context, imageUrl, photoView);
        }
        photoView.setOnOutsidePhotoTapListener(this);
        photoView.setOnPhotoTapListener(this);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog layout is resolved by name, and returning true consumes the long
                // press.
                showSaveDialog(imageUrl, ResourceUtil.getLayoutRes(context, "dialog_bottom_save"));
                return true;
            }
        });
        container.addView(photoView);
        return photoView;
    }

    /**
     * The layout must contain views named tvSave and tvCancel; both dismiss the dialog, and save
     * first stores the image when the URL is non-null.
     */
    private void showSaveDialog(final String imgUrl, @LayoutRes int layout) {
        final View rootView = View.inflate(context, layout, null);
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleRes(context, "custom_dialog"));
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        // Full width and content height, pinned to the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(ResourceUtil.getStyleRes(context, "picker_view_slide_anim"));
        dialog.show();
        rootView.findViewById(ResourceUtil.getId(context, "tvSave")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgUrl!=null) {
                    PreviewImageActivity.saveImageWithLogo(context, imgUrl);
                }
                dialog.dismiss();
            }
        });
        rootView.findViewById(ResourceUtil.getId(context, "tvCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onOutsidePhotoTap(ImageView imageView) {
        finishActivity();
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        finishActivity();
    }

    /**
     * Only an Activity context can be finished; with any other context, taps do nothing.
     */
    private void finishActivity() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}

/*
 * start packs the picture list, index flag, start position and full-screen flag into an intent.
 * onCreate reads them back, fills a ViewPager through ImagePagerAdapter and keeps an n/total label
 * in step with the page. The static helpers showImageWithLogo and saveImageWithLogo both load a
 * picture through Glide as a bitmap and pass it through addLogo. One puts the result into a
 * PhotoView; the other hands it to ScreenCapture.saveBitmap and toasts the outcome.
 */
package com.quatatec.rich.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.util.ArrayList;

import rich.ImagePagerAdapter;
import rich.ResourceUtil;
import rich.ScreenCapture;

/**
 * Full-screen pictures, one page each, opened at the tapped one. A tap closes it; a long press
 * offers to save the picture, with the app logo on it, to the gallery.
 */
public class PreviewImageActivity extends Activity {

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_SHOW_INDEX = "showIndex";
    private static final String EXTRA_FULL_SCREEN = "fullScreen";

    /**
     * position is the zero-based page to open first; showIndex and fullScreen only affect display.
     */
    public static void start(Activity activity, ArrayList<String> images, boolean showIndex, int position, boolean fullScreen) {
        Intent intent = new Intent(activity, PreviewImageActivity.class)
                .putStringArrayListExtra(EXTRA_IMAGES, images)
                .putExtra(EXTRA_SHOW_INDEX, showIndex)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_FULL_SCREEN, fullScreen);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(ResourceUtil.getLayoutRes(this, "activity_preview_image"));
        final ArrayList<String> images = intent.getStringArrayListExtra(EXTRA_IMAGES);
        final TextView tvIndex = findViewById(ResourceUtil.getId(this, "tvPreviewIndex"));
        ViewPager viewPager = findViewById(ResourceUtil.getId(this, "vpPreview"));
        viewPager.setAdapter(new ImagePagerAdapter(this, images));
        // The label shows only when it is asked for and a list was passed.
        tvIndex.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_INDEX, false) && images != null ? View.VISIBLE : View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Zero-based page to one-based label: page 2 of 5 reads 3/5.
                tvIndex.setText((position + 1) + "/" + images.size());
            }
        });
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        viewPager.setCurrentItem(position);
        // Also set directly, because opening at page 0 fires no onPageSelected; without this line
        // the label would stay empty.
        if (images != null) {
            tvIndex.setText((position + 1) + "/" + images.size());
        }
    }

    /**
     * Shows the picture at url with the logo drawn on it once it has loaded.
     */
    public static void showImageWithLogo(Context context, String url, final PhotoView photoView) {
        // The application context ties the Glide request to the app rather than to the activity,
        // and gives addLogo access to resources.
        final Context appContext = context.getApplicationContext();
        Glide.with(appContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                photoView.setImageBitmap(addLogo(appContext, resource));
            }
        });
    }

    /**
     * Loads the picture at url, draws the logo on it and saves it to the gallery.
     */
    public static void saveImageWithLogo(Context context, String url) {
        final Context appContext = context.getApplicationContext();
        Glide.with(appContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // An empty path from saveBitmap shows the failure toast; any other path shows the
                // success toast.
                String path = ScreenCapture.saveBitmap(appContext, addLogo(appContext, resource), false);
                ToastUtils.showShort(TextUtils.isEmpty(path) ? "保存失败" : "保存成功");
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load shows the same failure toast, so the user hears back either way.
                ToastUtils.showShort("保存失败");
            }
        });
    }

    /**
     * A copy of the picture with the logo, a fifth of its width, in the bottom-right corner.
     */
    private static Bitmap addLogo(Context context, Bitmap source) {
        // Drawing needs a mutable bitmap; the ARGB_8888 copy also leaves Glide's bitmap untouched.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getMipmapRes(context, "logo"));
        // If the logo resource cannot be decoded, the copy is returned without a logo.
        if (logo != null) {
            // The logo is square and sized by width only. A 1000-px-wide picture gets a 200-px
            // logo and a 50-px margin, drawn from left 750 to right 950, with its bottom edge 50
            // px above the picture's bottom.
            int size = result.getWidth() / 5;
            int margin = size / 4;
            Rect dst = new Rect(result.getWidth() - margin - size, result.getHeight() - margin - size,
                    result.getWidth() - margin, result.getHeight() - margin);
            // A null source rect draws the whole logo, scaled to fill dst.
            new Canvas(result).drawBitmap(logo, null, dst, null);
        }
        return result;
    }
}

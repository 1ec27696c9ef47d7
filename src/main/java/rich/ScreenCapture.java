/*
 * Renders a view into a bitmap and writes bitmaps to PNG files. A save for sharing goes into a
 * share cache directory that is emptied each time; a screenshot goes into a screenshots directory
 * and the media scanner is told about it. saveBitmap recycles the bitmap it writes, so callers
 * must not use it afterwards.
 */
package rich;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <p>
 * 屏幕截屏功能
 *
 */
public class ScreenCapture {

    public static Bitmap captureView(View view, int backgroundColor) {
        if (view == null) {
            return null;
        }
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // The view's own background is drawn first, or else the given color fills the canvas, so
        // transparent areas of the view do not stay transparent in the image.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(backgroundColor);
        }
        view.draw(canvas);
        return bitmap;
    }


    public static String saveBitmap(Context context, Bitmap bitmap, boolean isForShare) {
        final String SHARE_NAME = "_screen_share";
        File appDir = null;
        if (isForShare) {
            String cacheDirectory = context.getCacheDir().getAbsolutePath();
            if (context.getExternalCacheDir() != null) {
                cacheDirectory = context.getExternalCacheDir().getAbsolutePath();
            }
            appDir = new File(cacheDirectory, "chat_share");
            if (appDir.exists()) {
                // The old directory is passed to FileUtils.delete and then recreated, so each
                // share save starts from an empty directory.
                FileUtils.delete(appDir);
            }
            appDir.mkdirs();
        } else {
            String path = getScreenshotDir(context);
            appDir = new File(path);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
        }
        // Files are named "<millis>_screen_share.png" in both modes.
        File file = new File(appDir, System.currentTimeMillis() + SHARE_NAME + ".png");
        FileOutputStream fos = null;
        String screenShotPath = "";
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            screenShotPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
        if (!isForShare) {
            // Only screenshots are announced to the media scanner so they appear in galleries;
            // share files are not announced.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The empty string when writing failed, otherwise the absolute file path.
        return screenShotPath;
    }

    private static String getScreenshotDir(Context context) {
        // With external storage mounted, screenshots go under "images" in its root. Otherwise they
        // go to the external cache directory, or to the internal cache directory when that is
        // null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + "images";
        }
        String cacheDirectory = context.getCacheDir().getAbsolutePath();
        if (context.getExternalCacheDir() != null) {
            cacheDirectory = context.getExternalCacheDir().getAbsolutePath();
        }
        File cacheDirFile = new File(cacheDirectory);
        if (cacheDirFile.mkdirs()) {
        }
        return cacheDirectory;
    }

}

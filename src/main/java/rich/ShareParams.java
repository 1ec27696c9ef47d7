package rich;

import android.app.Activity;

/**
 * What to share: a web page (title, content, target URL, thumbnail URL or icon) or an image (a
 * local file, else an image URL, else the icon).
 */
public class ShareParams {
    public final Activity activity;
    public final String title;
    public final String content;
    public final String targetUrl;
    public final String imageUrl;
    public final int iconRes;
    /** true: share the image itself; false: share the web page. */
    public final boolean isImage;
    public final String imagePath;
    /** true: send the image to WeChat as an emoji. */
    public final boolean isEmoji;
    /** true: the SDK's share listener hears the result. */
    public final boolean needCallback;

    public ShareParams(Activity activity, String title, String content, String targetUrl, String imageUrl, int iconRes,
                       boolean isImage, String imagePath, boolean isEmoji, boolean needCallback) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.iconRes = iconRes;
        this.isImage = isImage;
        this.imagePath = imagePath;
        this.isEmoji = isEmoji;
        this.needCallback = needCallback;
    }
}

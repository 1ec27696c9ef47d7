package rich;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the QQ share SDK: an image share to QQ or QZone succeeds when the image file
 * exists and the SDK was started with an app id; the last share is kept.
 */
public class ShareHelper {

    private static final ShareHelper instance = new ShareHelper();
    private String appId;
    private String lastImagePath;
    private boolean lastToZone;

    public static ShareHelper getInstance() {
        return instance;
    }

    public void initApi(Context context, String qqAppId) {
        appId = qqAppId;
    }

    public boolean shareImage(Activity activity, String imagePath, boolean toZone) {
        if (appId == null || activity == null || imagePath == null || !new File(imagePath).exists()) {
            Log.d("ShareHelper", "QQ share refused: " + imagePath);
            return false;
        }
        lastImagePath = imagePath;
        lastToZone = toZone;
        Log.d("ShareHelper", "QQ share " + (toZone ? "zone " : "friend ") + imagePath);
        return true;
    }

    public String getLastImagePath() {
        return lastImagePath;
    }

    public boolean isLastToZone() {
        return lastToZone;
    }
}

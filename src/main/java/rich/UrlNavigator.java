/*
 * Recognizes and launches app-scheme URLs and starts native or browser screens, swallowing launch
 * exceptions in the start helpers.
 */
package rich;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatatec.rich.ui.BrowserActivity;

public class UrlNavigator {
    /**
     * True only when both scheme and host equal the FhmConstants values; empty input is false.
     */
    public static boolean isAppUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri urlObj = Uri.parse(uri);
        String scheme = urlObj.getScheme();
        String host = urlObj.getHost();
        if (TextUtils.equals(FhmConstants.scheme, scheme) && TextUtils.equals(FhmConstants.host, host)) {
            return true;
        }
        return false;
    }

    public static boolean openAppUrl(Activity activity, String uri, Bundle bundle, int requestCode) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri urlObj = Uri.parse(uri);
        // Only the scheme is checked here, not the host.
        if (!FhmConstants.scheme.equals(urlObj.getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(urlObj);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Pinning the package keeps resolution inside this app; if IntentResolver.resolve reports
        // false, nothing starts.
        intent.setPackage(activity.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!IntentResolver.resolve(activity, intent)) {
            return false;
        }
        // A non-negative code starts for a result, such as 241 from H5WebViewClient; a negative
        // code starts normally.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        activity.startActivity(intent);
        return true;
    }

    public static void startNative(Context context, Class<?> cls, Bundle bundle) {
        try {
            Intent intent = new Intent(context, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // CLEAR_TOP closes any screens above an existing instance of the target in the task;
            // from a BrowserActivity the screen starts for result 240.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).startActivityForResult(intent, 240);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void startBrowser(Context context, Bundle bundle) {
        try {
            // The context must be an Activity; otherwise the cast throws, the exception is
            // swallowed and nothing opens.
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 240);
        } catch (Exception e) {
        }
    }
}

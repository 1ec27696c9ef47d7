package rich;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells whether an activity can handle an intent before it is started.
 */
public class IntentResolver {
    public static boolean resolve(Activity activity, Intent intent) {
        return activity != null && !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}

/*
 * Stores a new intent on the activity and routes its data URI through UrlRouter; null arguments do
 * nothing.
 */
package rich;

import android.app.Activity;
import android.content.Intent;

public class ActivityIntentHelper {

    public static void handleNewIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }

        activity.setIntent(intent);
        UrlRouter.getInstance().handleIntent(activity, intent);
    }

}

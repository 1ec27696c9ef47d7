/*
 * Wraps a context to create the "default" notification channel on Android O and later, then builds
 * notifications for that channel. The constructor must run before buildNotification is used on O
 * and later, since builders there reference the channel by id.
 */
package rich;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper extends ContextWrapper {
    private final Context context;

    private NotificationManager notificationManager;

    public NotificationHelper(final Context context, boolean isRing) {
        super(context);
        this.context=context;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createChannel(isRing);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(boolean isRing) {
        // create android channel
        NotificationChannel channel = null;
        // isRing true picks low importance and false picks default importance; the channel keeps
        // its first importance once created, as Android ignores importance changes when an
        // existing id is registered again.
        if (isRing) {
            channel = new NotificationChannel("default", "消息通知", NotificationManager.IMPORTANCE_LOW);
        } else {
            channel = new NotificationChannel("default", "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
        }
        channel.canBypassDnd();
        channel.enableLights(true);
        // Secret lock-screen visibility hides these notifications on a secure lock screen; lights
        // are red and vibration is off.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setLightColor(Color.RED);
        channel.canShowBadge();
        channel.enableVibration(false);

        channel.getAudioAttributes();
        channel.getGroup();
        channel.setBypassDnd(true);
        channel.setVibrationPattern(new long[]{100, 100, 200});
        channel.shouldShowLights();
        getNotificationManager().createNotificationChannel(channel);
    }

    private NotificationManager getNotificationManager() {
        // Looked up once and cached for later calls.
        if (notificationManager==null) {
            notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public NotificationCompat.Builder buildNotification(String title, String text, int iconId) {
        NotificationCompat.Builder builder;
        // Below O there are no channels, so priority is set on the builder instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            builder=new NotificationCompat.Builder(getApplicationContext(), "default");
        } else {
            builder=new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(iconId);//小图标
        // The same resource id feeds both icons; the builder is returned unposted for the caller
        // to build and notify.
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconId));//大图标
        builder.setAutoCancel(true);//自动取消
        return builder;
    }
}

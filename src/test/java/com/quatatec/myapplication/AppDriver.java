package com.quatatec.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: starts the launcher activity, then every
 * activity the app starts (explicit or resolved from the manifest), pausing and stopping the one
 * below and destroying finished ones, while the main looper's clock runs on.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> top;
    public final StringBuilder trail = new StringBuilder();

    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity current() {
        return top == null ? null : top.get();
    }

    public ActivityController<? extends Activity> controller() {
        return top;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return current();
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> below = top;
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        top = Robolectric.buildActivity(type, intent).setup();
        trail.append(trail.length() == 0 ? "" : " -> ").append(type.getSimpleName());
        if (below != null) {
            if (below.get().isFinishing()) {
                below.pause().stop().destroy();
            } else {
                below.stop();
            }
        }
        return top.get();
    }

    /**
     * Lets up to ms of clock time pass in 100 ms steps (with short real pauses for the server's
     * answers), following each activity the app starts; stops early once the top activity has
     * stayed for quietMs with nothing started.
     */
    public Activity run(long ms, long quietMs) {
        long quiet = 0;
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                quiet = 0;
                continue;
            }
            if (top != null && top.get().isFinishing()) {
                top.pause().stop().destroy();
                top = null;
            }
            quiet += 100;
            if (quiet >= quietMs) {
                break;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return current();
    }
}

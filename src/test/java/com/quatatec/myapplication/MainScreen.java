package com.quatatec.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;

import rich.StandIn;
import rich.UserPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the main screen as a user reaches it: the login screen's test login against the stand-in
 * server, then the AppActivity it starts.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static ActivityController<AppActivity> open() {
        StandIn.start();
        UserPrefs.saveString("GAME_GUIDE_01", "TRUE");
        UserPrefs.saveString("GAME_GUIDE_02", "TRUE");
        // A new process: no main view yet.
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().testLogin(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOpenId)).setText("open-" + UUID.randomUUID());
        dialog.findViewById(R.id.ly_action_btn_container).performClick();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, appIntent(login.get())).setup();
        idle(100);
        while (shadowOf(app.get()).getNextStartedActivity() != null) {
            // Only what the test does next counts.
        }
        return app;
    }

    /**
     * The intent with which the login screen starts AppActivity once the server has answered;
     * what it starts before (its permission request) is passed over.
     */
    public static Intent appIntent(Activity login) {
        for (int i = 0; i < 1000; i++) {
            // The clock runs on: a screen whose frames are paused holds the answers back until a frame.
            idle(10);
            for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
                ComponentName target = next.resolveActivity(login.getPackageManager());
                if (target != null && target.getClassName().equals(AppActivity.class.getName())) {
                    return next;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the login screen started no AppActivity");
    }

    /** Page i of the main screen's four tabs. */
    public static <T extends View> T page(ActivityController<AppActivity> app, int i) {
        View main = ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup content = ReflectionHelpers.getField(main, "contentLayout");
        return (T) content.getChildAt(i);
    }

    /** The text of the app's latest toast (ToastUtils shows it in its own view). */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

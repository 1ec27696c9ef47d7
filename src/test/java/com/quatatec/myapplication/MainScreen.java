package com.quatatec.myapplication;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        StandIn.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, next).setup();
        idle(100);
        return app;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

package com.quatatec.myapplication.game.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import rich.AdSdkHelper;
import rich.GameDataManager;
import rich.GameState;
import rich.StandIn;
import rich.UserPrefs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as a player opens it for the reward tests: a test login against the stand-in
 * server, then AppActivity; touches go to the window, time runs on the main looper.
 */
public class GameScreen {
    public final String openId = "open-" + UUID.randomUUID();
    public final CatInfoBean[] cats = GameDataManager.getInstance().getCats();
    public ActivityController<AppActivity> app;
    public GameLayout game;

    /** newPlayer false marks the newbie guides as seen, so no guide covers the grid. */
    public GameScreen(boolean newPlayer) {
        // Frames at their own times: a cat's bind in onLayout asks for the next layout.
        ShadowChoreographer.setPaused(true);
        // A new process: no cached preferences of an earlier test, no flags of its game, and the
        // config the login fetches still to come.
        ReflectionHelpers.setStaticField(UserPrefs.class, "prefs", null);
        GameDataManager.getInstance().setRewardDialogOpen(false);
        GameDataManager.getInstance().setSpeedUp(false);
        GameDataManager.getInstance().setAutoMergeRunning(false);
        GameState.getInstance().setLevelAmount(null);
        GameState.getInstance().setLimitCount(0);
        StandIn.start();
        if (!newPlayer) {
            UserPrefs.saveString("GAME_GUIDE_01", "TRUE");
            UserPrefs.saveString("GAME_GUIDE_02", "TRUE");
        }
        open();
    }

    public void open() {
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().testLogin(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.quatatec.rich.R.id.etOpenId)).setText(openId);
        dialog.findViewById(com.quatatec.rich.R.id.ly_action_btn_container).performClick();
        app = Robolectric.buildActivity(AppActivity.class, MainScreen.appIntent(login.get())).setup();
        game = ReflectionHelpers.getField(app.get(), "gameLayout");
        waitFor(() -> GameState.getInstance().getLevelAmount() != null && GameState.getInstance().getLimitCount() > 0);
        // The header's first refresh and the grid's first layout
        idle(1_500);
    }

    /** Lets ms pass in 50 ms steps, so that what a task posts on runs within the same call. */
    public void idle(long ms) {
        for (long step = Math.min(50, ms); ms > 0; ms -= step, step = Math.min(50, ms)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Runs the clock on until the stand-in server's answer has arrived. */
    public void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time; toast: " + MainScreen.toastText(), condition.getAsBoolean());
    }

    public Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public void click(int id) {
        app.get().findViewById(id).performClick();
        idle(100);
    }

    public String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the dialog's video button and lets the stand-in ad play to its reward. */
    public void watchVideo(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(AdSdkHelper.VIDEO_MS + 2000);
    }

    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle(100);
    }

    public CatInfoBean put(int cell, int level, int type, String code) {
        cats[cell].clean();
        cats[cell].setHasCar(true);
        cats[cell].setCarLevel(level);
        cats[cell].setTopCarType(type);
        cats[cell].setCode(code);
        game.refreshCats();
        idle(50);
        return cats[cell];
    }

    public int[] cell(int index) {
        Rect r = game.catViewLayout.cellRects[index];
        int[] loc = new int[2];
        game.catViewLayout.getLocationInWindow(loc);
        return new int[]{loc[0] + r.centerX(), loc[1] + r.centerY()};
    }

    public int[] recycleArea() {
        Rect r = game.gameBottomView.getBuyRect();
        return new int[]{r.centerX(), r.centerY()};
    }

    public void drag(int[] from, int[] to) {
        View window = app.get().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            int[] p = action == MotionEvent.ACTION_DOWN ? from : to;
            MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(400);
    }
}

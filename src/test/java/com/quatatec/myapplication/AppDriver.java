package com.quatatec.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.quatatec.fenghongmao.wxapi.WXEntryActivity;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.listener.HttpCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;
import java.util.function.BooleanSupplier;

import rich.StandIn;
import rich.UserApi;
import rich.UserInfoCache;
import rich.UserPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: starts the launcher activity, then every
 * activity the app starts (explicit or resolved from the manifest) on top of the one below, which
 * is paused and stopped; a finished activity is destroyed and the one below comes back.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final StringBuilder trail = new StringBuilder();
    /** Whether the activities the app starts are started; if not, they stay queued. */
    public boolean follow = true;

    /**
     * Forgets what a new process would not have: the cached preferences, user, main view and the
     * WeChat listeners of earlier tests' login screens.
     */
    public static void newProcess() {
        ReflectionHelpers.<List<?>>getStaticField(WXEntryActivity.class, "listeners").clear();
        ReflectionHelpers.setStaticField(UserPrefs.class, "prefs", null);
        for (String field : new String[]{"phoneNum", "nickName", "avatarAddress", "userId", "inviteCode"}) {
            ReflectionHelpers.setField(UserInfoCache.getInstance(), field, "");
        }
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
    }

    /** Logs in through the server as an earlier run would have; returns the server's answer. */
    public static LoginUserInfo login(String openId, String nickName) {
        LoginUserInfo[] done = {null};
        UserApi.login("1", openId, nickName, "", new HttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(int code, LoginUserInfo data) {
                done[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        StandIn.idleUntil(() -> done[0] != null);
        return done[0];
    }

    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public ActivityController<? extends Activity> controller() {
        return stack.peek();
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
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        trail.append(trail.length() == 0 ? "" : " -> ").append(type.getSimpleName());
        if (below != null) {
            if (below.get().isFinishing()) {
                stack.remove(below);
                below.pause().stop().destroy();
            } else {
                below.stop();
            }
        }
        return current();
    }

    /**
     * Lets clock time pass in 100 ms steps (with short real pauses for the server's answers),
     * following the activities the app starts and finishes, until done holds; gives up once both
     * ms of clock time and 10 s of real time have passed.
     */
    public boolean runUntil(long ms, BooleanSupplier done) {
        long realEnd = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        for (long t = 0; t < ms || System.nanoTime() < realEnd; t += 100) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Lets exactly ms of clock time pass, as runUntil does. */
    public void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            step();
        }
    }

    /** As runUntil, ending once nothing has been started or finished for quietMs. */
    public Activity run(long ms, long quietMs) {
        long[] quiet = {0};
        int[] depth = {-1};
        runUntil(ms, () -> {
            quiet[0] = depth[0] == stack.size() + trail.length() ? quiet[0] + 100 : 0;
            depth[0] = stack.size() + trail.length();
            return quiet[0] >= quietMs;
        });
        return current();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = follow ? shadowOf(app).getNextStartedActivity() : null;
        if (next != null) {
            start(next);
        } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.pop().pause();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
            top.stop().destroy();
        }
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

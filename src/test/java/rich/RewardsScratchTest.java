package rich;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RewardsScratchTest {
    ActivityController<AppActivity> app;

    @Before
    public void setUp() {
        StandIn.start();
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().testLogin(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.quatatec.rich.R.id.etOpenId)).setText("open-" + UUID.randomUUID());
        dialog.findViewById(com.quatatec.rich.R.id.ly_action_btn_container).performClick();
        StandIn.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        app = Robolectric.buildActivity(AppActivity.class, next).setup();
        idle(300);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String d(Dialog dl) {
        return dl == null ? "null" : dl.getClass().getSimpleName() + (dl.isShowing() ? "(showing)" : "(gone)");
    }

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup && ind.length() < 10) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void explore() {
        Activity a = app.get();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        System.out.println("DECOR children " + decor.getChildCount());
        for (int i = 0; i < decor.getChildCount(); i++) System.out.println("  " + decor.getChildAt(i));
        System.out.println("gold " + GameDataManager.getInstance().getGold() + " state limit " + GameState.getInstance().getLimitCount() + " levelAmount " + GameState.getInstance().getLevelAmount() + " jump " + GameState.getInstance().getRewardCount() + "/" + GameState.getInstance().getVideoCount());
        System.out.println("latest " + d(ShadowDialog.getLatestDialog()));
        double g0 = GameDataManager.getInstance().getGold();
        a.findViewById(R.id.freeBox).performClick();
        Dialog fb = ShadowDialog.getLatestDialog();
        System.out.println("after freeBox " + d(fb));
        dump(fb.getWindow().getDecorView(), "");
        fb.findViewById(R.id.getButton).performClick();
        idle(100);
        System.out.println("after get " + d(ShadowDialog.getLatestDialog()));
        idle(1500);
        System.out.println("after video " + d(ShadowDialog.getLatestDialog()) + " fb " + d(fb) + " gold " + g0 + " -> " + GameDataManager.getInstance().getGold());
    }
}

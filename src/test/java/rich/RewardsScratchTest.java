package rich;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.myapplication.game.ui.GameLayout;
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
    GameLayout game;

    void start(boolean guides) {
        StandIn.start();
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().testLogin(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.quatatec.rich.R.id.etOpenId)).setText("open-" + UUID.randomUUID());
        dialog.findViewById(com.quatatec.rich.R.id.ly_action_btn_container).performClick();
        StandIn.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        if (!guides) {
            UserPrefs.saveString("GAME_GUIDE_01", "TRUE");
            UserPrefs.saveString("GAME_GUIDE_02", "TRUE");
        }
        app = Robolectric.buildActivity(AppActivity.class, next).setup();
        game = ReflectionHelpers.getField(app.get(), "gameLayout");
        idle(300);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String d(Dialog dl) {
        return dl == null ? "null" : dl.getClass().getSimpleName() + (dl.isShowing() ? "(showing)" : "(gone)");
    }

    static String shown() {
        StringBuilder b = new StringBuilder();
        for (Dialog dl : ShadowDialog.getShownDialogs()) if (dl.isShowing()) b.append(dl.getClass().getSimpleName()).append(' ');
        return b.toString();
    }

    static void closeAll() {
        for (Dialog dl : ShadowDialog.getShownDialogs()) if (dl.isShowing()) dl.dismiss();
        idle(10);
    }

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup && ind.length() < 10) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }

    CatInfoBean cat(int cell, int level, int type, String code) {
        CatInfoBean c = new CatInfoBean();
        c.setHasCar(true);
        c.setCarLevel(level);
        c.setTopCarType(type);
        c.setCode(code);
        GameDataManager.getInstance().getCats()[cell] = c;
        game.refreshCats();
        idle(10);
        return c;
    }

    float[] center(int cell) {
        RectF r = ReflectionHelpers.callInstanceMethod(game, "cellRectInWindow", ReflectionHelpers.ClassParameter.from(int.class, cell));
        return new float[]{r.centerX(), r.centerY()};
    }

    void touch(float[] from, float[] to) {
        View decor = app.get().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to[0], to[1], 0));
        idle(50);
    }

    @Test
    public void exploreDialogs() {
        start(false);
        Activity a = app.get();
        System.out.println("S0 shown " + shown());
        closeAll();
        // speed
        a.findViewById(R.id.clSpeed).performClick();
        Dialog sp = ShadowDialog.getLatestDialog();
        System.out.println("S1 speed " + d(sp));
        sp.findViewById(R.id.getButton).performClick();
        System.out.println("S1 clicked " + shown());
        idle(200);
        System.out.println("S1 200 " + shown());
        idle(1300);
        System.out.println("S1 after video " + d(sp) + " autoMerge(speed) " + GameDataManager.getInstance().isAutoMerge() + " shown " + shown());
        closeAll();
        // auto-merge
        System.out.println("S2 a");
        cat(0, 3, 0, ""); cat(1, 3, 0, ""); cat(2, 5, 0, ""); cat(3, 5, 0, "");
        System.out.println("S2 b");
        idle(600);
        System.out.println("S2 c");
        a.findViewById(R.id.clMerge).performClick();
        System.out.println("S2 d");
        idle(1500);
        System.out.println("S2 automerge times " + GameDataManager.getInstance().getAutoComposeTimes() + " cats " + GameDataManager.getInstance().getCats()[0].getCarLevel() + "," + GameDataManager.getInstance().getCats()[1].getCarLevel() + "," + GameDataManager.getInstance().getCats()[2].getCarLevel() + "," + GameDataManager.getInstance().getCats()[3].getCarLevel() + " shown " + shown());
        closeAll();
        // countdown coins
        double g = GameDataManager.getInstance().getGold();
        System.out.println("S3 remaining " + GameDataManager.getInstance().getCountdownGoldRemaining());
        a.findViewById(R.id.iv_receive).performClick();
        System.out.println("S3 countdown " + shown() + " gold " + g + " -> " + GameDataManager.getInstance().getGold() + " remaining " + GameDataManager.getInstance().getCountdownGoldRemaining());
        closeAll();
        a.findViewById(R.id.iv_receive).performClick();
        System.out.println("S3b second " + shown() + " remaining " + GameDataManager.getInstance().getCountdownGoldRemaining());
        closeAll();
        // wheel
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.ivTurnplate).performClick();
            Dialog w = ShadowDialog.getLatestDialog();
            System.out.println("S4 wheel " + d(w) + " hint " + ((TextView) w.findViewById(R.id.tvCountHint)).getText() + " icon " + w.findViewById(R.id.hintIcon).getVisibility());
            g = GameDataManager.getInstance().getGold();
            w.findViewById(R.id.tvReceive).performClick();
            idle(6000);
            System.out.println("S4 after spin times " + GameDataManager.getInstance().getTurnplateTimes() + " gold " + g + " -> " + GameDataManager.getInstance().getGold() + " shown " + shown());
            closeAll();
        }
        // level red packs
        GameDataManager.getInstance().setMaxCarLevel(10);
        a.findViewById(R.id.ivRedPackGet).performClick();
        Dialog lr = ShadowDialog.getLatestDialog();
        System.out.println("S5 " + d(lr));
        dump(lr.getWindow().getDecorView(), "");
        android.support.v7.widget.RecyclerView rv = lr.findViewById(R.id.rvRedPackList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        System.out.println("S5 rows " + rv.getChildCount());
        rv.getChildAt(0).findViewById(R.id.status).performClick();
        Dialog rp = ShadowDialog.getLatestDialog();
        System.out.println("S5 rp " + d(rp));
        rp.findViewById(R.id.ivOpen).performClick();
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog);
        Dialog ok = ShadowDialog.getLatestDialog();
        System.out.println("S5 success " + ((TextView) ok.findViewById(R.id.tvCoin)).getText() + " tags " + GameState.getInstance().getTagList() + " shown " + shown() + " row0 " + ((TextView) rv.getChildAt(0).findViewById(R.id.status)).getText());
        closeAll();
    }
}

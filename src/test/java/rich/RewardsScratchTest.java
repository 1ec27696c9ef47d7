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
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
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

    static void waitFor(java.util.function.BooleanSupplier c) {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { idle(100); try { Thread.sleep(20); } catch (InterruptedException e) { } }
        if (!c.getAsBoolean()) throw new AssertionError("timeout toast=" + ShadowToast.getTextOfLatestToast());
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

    GuideController.GuideView guide() {
        ViewGroup decor = (ViewGroup) app.get().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof GuideController.GuideView) return (GuideController.GuideView) decor.getChildAt(i);
        return null;
    }

    @Test
    public void more() {
        start(true);
        Activity a = app.get();
        closeAll();
        CatInfoBean[] cs = GameDataManager.getInstance().getCats();
        GuideController.GuideView g = guide();
        System.out.println("G0 guide " + g + " kids " + (g == null ? 0 : g.getChildCount()) + " cats " + cs[0].isHasCar() + cs[1].isHasCar());
        View buy = a.findViewById(R.id.ivBuy);
        int[] l = new int[2]; buy.getLocationInWindow(l);
        touch(new float[]{l[0] + buy.getWidth() / 2f, l[1] + buy.getHeight() / 2f}, new float[]{l[0] + buy.getWidth() / 2f, l[1] + buy.getHeight() / 2f});
        g = guide();
        System.out.println("G1 guide " + g + " kids " + (g == null ? 0 : g.getChildCount()) + " cats " + cs[0].isHasCar() + cs[1].isHasCar() + " gold " + GameDataManager.getInstance().getGold());
        if (g != null) { dump(g, ""); g.getChildAt(0).performClick(); idle(100); }
        System.out.println("G2 guide " + guide());
        buy.performClick(); idle(100);
        g = guide();
        System.out.println("G3 guide " + g + " kids " + (g == null ? 0 : g.getChildCount()));
        if (g != null) { dump(g, ""); float[] c = center(0); touch(c, c); }
        System.out.println("G4 guide " + guide() + " shown " + shown());
        closeAll();
        buy.performClick(); idle(100);
        System.out.println("G5 guide " + guide());
        // speed
        android.os.Handler th = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "gameBottomView"), "timerHandler");
        a.findViewById(R.id.clSpeed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getButton).performClick();
        idle(1500);
        System.out.println("P1 speed " + GameDataManager.getInstance().isAutoMerge() + " hint " + ((TextView) a.findViewById(R.id.tvSpeedHint)).getText() + " shown " + shown());
        idle(201000);
        System.out.println("P2 speed " + GameDataManager.getInstance().isAutoMerge() + " hint " + ((TextView) a.findViewById(R.id.tvSpeedHint)).getText());
        closeAll();
        // bubble
        for (int i = 0; i < 12; i++) cs[i].clean();
        cat(0, 0, 0, "");
        float[] c0 = center(0);
        touch(c0, c0);
        Dialog b = ShadowDialog.getLatestDialog();
        System.out.println("B1 bubble " + d(b) + " " + ((TextView) b.findViewById(R.id.tvTitle1)).getText());
        b.findViewById(R.id.ivOpen).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog);
        System.out.println("B2 success " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCoin)).getText() + " cell " + cs[0].isHasCar() + " shown " + shown());
        closeAll();
        // level up
        GameDataManager.getInstance().setMaxCarLevel(5);
        cat(1, 5, 0, ""); cat(2, 5, 0, "");
        touch(center(1), center(2));
        Dialog lu = ShadowDialog.getLatestDialog();
        System.out.println("L1 " + d(lu));
        lu.findViewById(R.id.getButton).performClick();
        idle(1500);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog);
        System.out.println("L2 success " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCoin)).getText() + " shown " + shown());
        closeAll();
        // offline
        GameDataManager.getInstance().getGameInfo().get_twentyHourBoxInfo().setTimestamp(System.currentTimeMillis() - 600000);
        app.pause().resume();
        idle(100);
        Dialog off = ShadowDialog.getLatestDialog();
        System.out.println("O1 " + d(off) + " coins " + ((TextView) off.findViewById(R.id.tvCoinCount)).getText());
        double g0 = GameDataManager.getInstance().getGold();
        off.findViewById(R.id.getButton).performClick();
        idle(1500);
        System.out.println("O2 " + d(off) + " gold +" + (GameDataManager.getInstance().getGold() - g0) + " shown " + shown() + " " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCoinCount)).getText());
    }

    public void cats() {
        start(false);
        Activity a = app.get();
        closeAll();
        long c0 = SystemClock.elapsedRealtime();
        cat(0, 3, 0, ""); cat(1, 3, 0, ""); cat(2, 5, 0, ""); cat(3, 5, 0, "");
        idle(600);
        System.out.println("C0 clock+" + (SystemClock.elapsedRealtime() - c0));
        a.findViewById(R.id.clMerge).performClick();
        idle(1500);
        CatInfoBean[] cs = GameDataManager.getInstance().getCats();
        System.out.println("C1 automerge times " + GameDataManager.getInstance().getAutoComposeTimes() + " cats " + cs[0].getCarLevel() + "," + cs[1].getCarLevel() + "," + cs[2].getCarLevel() + "," + cs[3].getCarLevel() + " shown " + shown() + " clock+" + (SystemClock.elapsedRealtime() - c0));
        closeAll();
        idle(1500);
        System.out.println("C2 cats " + cs[0].getCarLevel() + "/" + cs[0].isHasCar() + "," + cs[1].getCarLevel() + "/" + cs[1].isHasCar() + "," + cs[2].getCarLevel() + "/" + cs[2].isHasCar() + "," + cs[3].getCarLevel() + "/" + cs[3].isHasCar() + " shown " + shown());
        closeAll();
        // top cats
        for (int i = 0; i < 12; i++) cs[i].clean();
        cat(4, 37, 0, ""); cat(5, 37, 0, "");
        touch(center(4), center(5));
        waitFor(() -> cs[5].getCarLevel() == 38);
        System.out.println("C3 top " + cs[5].getCarLevel() + " type " + cs[5].getTopCarType() + " code " + cs[5].getCode() + " src " + cs[4].isHasCar() + " shown " + shown());
        closeAll();
        // love
        cat(6, 38, 3, "c3"); cat(7, 38, 4, "c4");
        touch(center(6), center(7));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        Dialog rp = ShadowDialog.getLatestDialog();
        System.out.println("C4 love " + cs[6].isHasCar() + cs[7].isHasCar() + " " + ((TextView) rp.findViewById(R.id.tvTitle1)).getText());
        rp.findViewById(R.id.ivOpen).performClick();
        for (int i = 0; i < 30 && !(ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog); i++) { idle(100); try { Thread.sleep(50); } catch (InterruptedException e) { } }
        System.out.println("C4 toast " + ShadowToast.getTextOfLatestToast() + " latest " + d(ShadowDialog.getLatestDialog()));
        System.out.println("C4 success " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCoin)).getText() + " shown " + shown());
        closeAll();
        // red packet cat to recycle
        cat(8, 38, 2, "c2");
        android.graphics.Rect br = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(game, "gameBottomView"), "getBuyRect");
        touch(center(8), new float[]{br.centerX(), br.centerY()});
        Dialog r4 = ShadowDialog.getLatestDialog();
        System.out.println("C5 recycle " + d(r4) + " " + ((TextView) r4.findViewById(R.id.tvTitle1)).getText());
        r4.findViewById(R.id.ivClose).performClick();
        idle(100);
        System.out.println("C5 close " + shown());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        idle(100);
        System.out.println("C5 cancel " + shown());
        r4.findViewById(R.id.ivOpen).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog);
        System.out.println("C5 success " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCoin)).getText() + " cell " + cs[8].isHasCar() + " shown " + shown());
        closeAll();
        // blessing cats
        for (int t = 5; t <= 9; t++) cat(t - 5, 38, t, "b" + t);
        touch(center(0), center(0));
        Dialog fit = ShadowDialog.getLatestDialog();
        System.out.println("C6 fit " + d(fit));
        fit.findViewById(R.id.tvHc).performClick();
        waitFor(() -> !fit.isShowing());
        System.out.println("C6 merged " + cs[0].getTopCarType() + " " + cs[0].getCode() + " others " + cs[1].isHasCar() + cs[2].isHasCar() + cs[3].isHasCar() + cs[4].isHasCar());
        closeAll();
        // jump level
        GameState.getInstance().setVideoCount(100);
        GameDataManager.getInstance().setMaxCarLevel(20);
        cat(9, 10, 0, ""); cat(10, 10, 0, "");
        touch(center(9), center(10));
        Dialog fu = ShadowDialog.getLatestDialog();
        System.out.println("C7 jump " + d(fu) + " level " + cs[10].getCarLevel());
        fu.findViewById(R.id.getButton).performClick();
        idle(1500);
        System.out.println("C7 after " + d(fu) + " level " + cs[10].getCarLevel() + " times " + GameDataManager.getInstance().getJumpLevelTimes() + " shown " + shown());
    }

    public void speed() {
        start(false);
        Activity a = app.get();
        closeAll();
        android.os.Handler th = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "gameBottomView"), "timerHandler");
        a.findViewById(R.id.clSpeed).performClick();
        SpeedDialog sp = (SpeedDialog) ShadowDialog.getLatestDialog();
        final int[] got = {0};
        final OnChoiceListener orig = sp.listener;
        sp.listener = new OnChoiceListener() { public void onChoice(int c) { got[0] = c; System.out.println("SP choice " + c); orig.onChoice(c); System.out.println("SP after th2 " + th.hasMessages(2) + " auto " + GameDataManager.getInstance().isAutoMerge()); } };
        sp.findViewById(R.id.getButton).performClick();
        for (int i = 0; i < 10; i++) { long c0 = SystemClock.elapsedRealtime(); idle(200); System.out.println("SP t" + i + " clock+" + (SystemClock.elapsedRealtime() - c0) + " " + shown() + " th2 " + th.hasMessages(2) + " auto " + GameDataManager.getInstance().isAutoMerge() + " hint " + ((TextView) a.findViewById(R.id.tvSpeedHint)).getText()); }
    }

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
        android.os.Handler th = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "gameBottomView"), "timerHandler");
        System.out.println("S1 th2 " + th.hasMessages(2) + " auto " + GameDataManager.getInstance().isAutoMerge());
        idle(1300);
        System.out.println("S1 after video " + d(sp) + " autoMerge(speed) " + GameDataManager.getInstance().isAutoMerge() + " shown " + shown());
        closeAll();
        // auto-merge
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
        for (int i = 0; i < 30 && !(ShadowDialog.getLatestDialog() instanceof RedPacketSuccessDialog); i++) { idle(100); try { Thread.sleep(50); } catch (InterruptedException e) { } }
        System.out.println("C4 toast " + ShadowToast.getTextOfLatestToast() + " latest " + d(ShadowDialog.getLatestDialog()));
        Dialog ok = ShadowDialog.getLatestDialog();
        System.out.println("S5 success " + ((TextView) ok.findViewById(R.id.tvCoin)).getText() + " tags " + GameState.getInstance().getTagList() + " shown " + shown() + " row0 " + ((TextView) rv.getChildAt(0).findViewById(R.id.status)).getText());
        closeAll();
    }
}

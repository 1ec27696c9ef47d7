package com.quatatec.myapplication.game.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import rich.CatIncomeCalculator;
import rich.CatLevelUpDialog;
import rich.CatListDialog;
import rich.GameDataManager;
import rich.GoldShortageDialog;
import rich.LayoutConfig;
import rich.MyCatDialog;
import rich.NumberFormatter;
import rich.OffLineDialog;
import rich.RecycleDialog;
import rich.RedPacketDialog;
import rich.SerialExecutor;
import rich.SoundManager;
import rich.SpeedDialog;
import rich.StandIn;
import rich.StoreDialog;
import rich.StrategyDialog;
import rich.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as a player meets it: AppActivity opened by the test login against the stand-in
 * server, touches dispatched to the window, time run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameLayoutTest {

    private ActivityController<AppActivity> app;
    private GameLayout game;
    private String openId;
    private final CatInfoBean[] cats = GameDataManager.getInstance().getCats();
    private final GameDataManager data = GameDataManager.getInstance();

    @Before
    public void setUp() {
        StandIn.start();
        // Frames come when the test lets time pass, not by moving the clock on their own.
        ShadowChoreographer.setPaused(true);
        // The last test's saves, still running in the background, wrote into this app's store.
        settle();
        UserPrefs.saveString("GAME_INFO_SERIALIZATION", "");
        // The newbie guide (its own issue) would cover the grid.
        UserPrefs.saveString("GAME_GUIDE_01", "TRUE");
        UserPrefs.saveString("GAME_GUIDE_02", "TRUE");
        openId = "open-" + UUID.randomUUID();
        open();
    }

    /** Logs in through the login screen's test login and opens the screen it starts. */
    private void open() {
        // A new process: no main view yet.
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().testLogin(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOpenId)).setText(openId);
        dialog.findViewById(R.id.ly_action_btn_container).performClick();
        for (int i = 0; i < 500 && shadowOf(login.get()).peekNextStartedActivity() == null; i++) {
            // The server answers on another thread.
            idle(10);
            sleep();
        }
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.resolveActivity(login.get().getPackageManager()).getClassName());
        app = Robolectric.buildActivity(AppActivity.class, next).setup();
        game = ReflectionHelpers.getField(app.get(), "gameLayout");
        idle(100);
    }

    /** Waits for the saves running on the background pool. */
    private static void settle() {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(SerialExecutor.getInstance(), "executor");
        for (int i = 0; pool != null && i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass frame by frame (with paused frames the looper would skip a frame's time). */
    private void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    private void put(int cell, int level) {
        cats[cell].setHasCar(true);
        cats[cell].setCarLevel(level);
        cats[cell].setAnimTime(1000);
        game.refreshCats();
        idle(50);
    }

    private int count() {
        int n = 0;
        for (CatInfoBean cat : cats) {
            n += cat != null && cat.isHasCar() && cat.getCarLevel() > 0 ? 1 : 0;
        }
        return n;
    }

    private int[] cell(int index) {
        Rect r = game.catViewLayout.cellRects[index];
        int[] loc = new int[2];
        game.getLocationInWindow(loc);
        return new int[]{loc[0] + r.centerX(), loc[1] + r.centerY()};
    }

    private void touch(int action, int[] p) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
        app.get().getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    private void drag(int[] from, int[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        idle(400);
    }

    private void awayFor(int seconds) {
        data.getGameInfo().get_twentyHourBoxInfo().setTimestamp(System.currentTimeMillis() - seconds * 1000L);
    }

    private void click(int id) {
        app.get().findViewById(id).performClick();
        idle(100);
    }

    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsHeaderGridAndBottomBarAtRealSizes() {
        int height = game.getHeight();
        assertEquals(LayoutConfig.screenHeight, height);
        assertEquals(LayoutConfig.topViewHeight, game.gameTopView.getHeight());
        assertTrue(game.gameTopView.getHeight() > height / 3);
        assertEquals(height - game.gameBottomView.getHeight(), game.gameBottomView.getTop());
        assertTrue(game.gameBottomView.getHeight() > 0);
        assertEquals(213, LayoutConfig.catWidth);
        put(0, 1);
        put(11, 1);
        View first = game.catViewLayout.getChildAt(0);
        View last = game.catViewLayout.getChildAt(11);
        assertEquals(213, first.getWidth(), 1);
        assertEquals(213, first.getHeight(), 1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(first.getTop() >= game.gameTopView.getBottom());
        // The last row may reach over the bottom bar's upper edge (the layout allows 15 dp).
        assertTrue((last.getTop() + last.getBottom()) / 2 < game.gameBottomView.getTop());
        assertTrue(last.getLeft() > first.getRight());
        // Seats sit under the cells.
        assertEquals(first.getLeft(), game.seatViewLayout.getChildAt(0).getLeft());
        assertEquals(213, game.seatViewLayout.getChildAt(0).getWidth(), 1);
        assertEquals(NumberFormatter.formatCompact(data.getGold()),
                ((TextView) app.get().findViewById(R.id.gameCoin)).getText().toString());
    }

    @Test
    public void buyingPlacesACatAndChargesItsPriceOrOpensTheGoldShortageDialog() {
        double gold = data.getGold();
        double price = CatIncomeCalculator.getUpgradeCost(1);
        click(R.id.ivBuy);
        assertEquals(1, count());
        assertEquals(1, cats[0].getCarLevel());
        assertEquals(gold - price, data.getGold(), 0.001);
        assertTrue(game.catViewLayout.getChildAt(0).isShown());
        // The price rises with each purchase of the level.
        assertTrue(CatIncomeCalculator.getUpgradeCost(1) > price);

        data.setGold(1);
        click(R.id.ivBuy);
        assertEquals(1, count());
        assertEquals(1, data.getGold(), 0.001);
        assertTrue(latest() instanceof GoldShortageDialog);
        assertTrue(latest().isShowing());
    }

    @Test
    public void theGoldShortageVideoPaysTheRewardTheDialogShows() {
        data.setMaxCarLevel(12);
        data.setGold(1);
        click(R.id.ivBuy);
        Dialog dialog = latest();
        assertTrue(dialog instanceof GoldShortageDialog);
        String shown = ((TextView) dialog.findViewById(R.id.tvCoinCount)).getText().toString();
        double reward = CatIncomeCalculator.getUpgradeCost(CatIncomeCalculator.getLevelRequirement(12));
        assertEquals("+" + NumberFormatter.formatCompact(reward), shown);
        dialog.findViewById(R.id.getButton).performClick();
        idle(3000);
        assertEquals(1 + reward, data.getGold(), 0.001);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFullGridRefusesToBuyAndChargesNothing() {
        for (int i = 0; i < 12; i++) {
            put(i, 1);
        }
        double gold = data.getGold();
        click(R.id.ivBuy);
        assertEquals(gold, data.getGold(), 0.001);
        assertEquals(12, count());
    }

    @Test
    public void theStoreSellsAnUnlockedLevel() {
        data.setMaxCarLevel(10);
        data.setGold(1e9);
        click(R.id.ivStore);
        Dialog dialog = latest();
        assertTrue(dialog instanceof StoreDialog);
        RecyclerView list = dialog.findViewById(R.id.rvCatList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        // Level 6 is the highest open at top level 10.
        View item = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.GONE, item.findViewById(R.id.clLockLayout).getVisibility());
        double price = CatIncomeCalculator.getUpgradeCost(6);
        item.findViewById(R.id.tvPrice).performClick();
        idle(100);
        assertEquals(1, count());
        assertEquals(6, cats[0].getCarLevel());
        assertEquals(1e9 - price, data.getGold(), 0.001);
        assertEquals(NumberFormatter.formatCompact(data.getGold()),
                ((TextView) app.get().findViewById(R.id.gameCoin)).getText().toString());
        // A locked level stays locked.
        View locked = list.findViewHolderForAdapterPosition(8).itemView;
        assertEquals(View.VISIBLE, locked.findViewById(R.id.clLockLayout).getVisibility());
    }

    @Test
    public void draggingMovesSwapsAndMerges() {
        put(0, 3);
        put(1, 5);
        // Move to an empty cell.
        drag(cell(0), cell(6));
        assertFalse(cats[0].isHasCar());
        assertEquals(3, cats[6].getCarLevel());
        assertFalse(cats[6].isTouching());
        assertTrue(game.catViewLayout.getChildAt(6).isShown());
        // Swap two different cats.
        drag(cell(6), cell(1));
        assertEquals(5, cats[6].getCarLevel());
        assertEquals(3, cats[1].getCarLevel());
        // Merge two equal cats.
        put(2, 3);
        drag(cell(2), cell(1));
        assertEquals(4, cats[1].getCarLevel());
        assertTrue(!cats[2].isHasCar() || cats[2].getCarLevel() == 0);
        assertEquals(2, count());
        // The dragged copy is gone, the bottom bar shows the buy button again.
        assertEquals(4, game.getChildCount());
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.ivBuy).getVisibility());
    }

    @Test
    public void aDropOutsideTheGridOrOnItsOwnCellPutsTheCatBack() {
        put(4, 2);
        touch(MotionEvent.ACTION_DOWN, cell(4));
        idle(50);
        assertTrue(cats[4].isTouching());
        // While dragging the bottom bar offers recycling.
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.ivReceiveImage).getVisibility());
        assertEquals(View.GONE, app.get().findViewById(R.id.ivBuy).getVisibility());
        int[] header = {cell(4)[0], game.gameTopView.getHeight() / 2};
        touch(MotionEvent.ACTION_MOVE, header);
        touch(MotionEvent.ACTION_UP, header);
        idle(400);
        assertEquals(2, cats[4].getCarLevel());
        assertFalse(cats[4].isTouching());
        assertEquals(4, game.getChildCount());
        drag(cell(4), cell(4));
        assertEquals(2, cats[4].getCarLevel());
        assertEquals(1, count());
    }

    @Test
    public void theFirstNewTopLevelOpensTheLevelUpDialogOnce() {
        assertEquals(1, data.getMaxCarLevel());
        put(0, 1);
        put(1, 1);
        drag(cell(0), cell(1));
        assertEquals(2, data.getMaxCarLevel());
        Dialog levelUp = latest();
        assertTrue(levelUp instanceof CatLevelUpDialog);
        assertTrue(levelUp.isShowing());
        assertEquals("恭喜升级成功 Lv.2", ((TextView) levelUp.findViewById(R.id.tvHint1)).getText().toString());
        levelUp.findViewById(R.id.ivClose).performClick();
        idle(600);
        assertFalse(levelUp.isShowing());
        // Reaching level 2 again opens nothing.
        put(3, 1);
        put(4, 1);
        drag(cell(3), cell(4));
        assertEquals(2, cats[4].getCarLevel());
        assertSame(levelUp, latest());
        assertEquals(2, data.getMaxCarLevel());
    }

    @Test
    public void autoMergeMergesOnePairOfEqualCatsPerCall() {
        put(0, 4);
        put(5, 4);
        put(7, 37);
        put(9, 37);
        put(10, 2);
        data.setMaxCarLevel(37);
        game.autoMerge();
        idle(50);
        assertEquals(5, cats[0].getCarLevel());
        assertTrue(!cats[5].isHasCar() || cats[5].getCarLevel() == 0);
        // Level-37 cats are not merged here, nor a cat held by the player.
        put(1, 2);
        cats[10].setTouching(true);
        game.autoMerge();
        assertEquals(2, cats[1].getCarLevel());
        assertEquals(2, cats[10].getCarLevel());
        assertEquals(37, cats[7].getCarLevel());
        assertEquals(37, cats[9].getCarLevel());
    }

    @Test
    public void aTapOnABubbleOpensItsRedPacket() {
        put(3, 0);
        assertEquals(View.VISIBLE, game.catViewLayout.getChildAt(3).findViewById(R.id.bubbleLayout).getVisibility());
        // The widget ignores taps within its first second.
        idle(1100);
        touch(MotionEvent.ACTION_DOWN, cell(3));
        touch(MotionEvent.ACTION_UP, cell(3));
        idle(100);
        assertTrue(latest() instanceof RedPacketDialog);
        assertTrue(latest().isShowing());
        // A bubble is not dragged.
        assertFalse(cats[3].isTouching());
        assertEquals(4, game.getChildCount());
    }

    @Test
    public void aDropOnTheRecycleAreaPaysTheFeeAndEmptiesTheCell() {
        put(2, 7);
        put(3, 1);
        Rect bin = game.gameBottomView.getBuyRect();
        assertNotNull(bin);
        int[] binCenter = {bin.centerX(), bin.centerY()};
        drag(cell(2), binCenter);
        Dialog dialog = latest();
        assertTrue(dialog instanceof RecycleDialog);
        double fee = CatIncomeCalculator.getCatUpgradeFee(7);
        assertEquals("+" + NumberFormatter.formatCompact(fee), ((TextView) dialog.findViewById(R.id.tvCoinCount)).getText().toString());
        double gold = data.getGold();
        dialog.findViewById(R.id.tvReceive).performClick();
        assertEquals(gold + fee, data.getGold(), 0.001);
        assertFalse(dialog.isShowing());
        idle(100);
        assertFalse(cats[2].isHasCar());
        assertFalse(game.catViewLayout.getChildAt(2).isShown());

        // Cancel keeps the cat.
        drag(cell(3), binCenter);
        latest().findViewById(R.id.tvCancel).performClick();
        idle(100);
        assertEquals(1, cats[3].getCarLevel());
        assertTrue(cats[3].isHasCar());
    }

    @Test
    public void goldGrowsAsTimePassesAndStopsWhilePaused() {
        put(0, 5);
        put(1, 5);
        double start = data.getGold();
        idle(12000);
        double grown = data.getGold();
        // Each level-5 cat earns its base income at least twice in 12 s.
        assertTrue(grown - start >= 4 * CatIncomeCalculator.getBaseIncome(5));
        assertEquals(NumberFormatter.formatCompact(grown),
                ((TextView) app.get().findViewById(R.id.gameCoin)).getText().toString());

        app.pause();
        double paused = data.getGold();
        idle(12000);
        assertEquals(paused, data.getGold(), 0.001);

        app.resume();
        idle(12000);
        assertTrue(data.getGold() > paused);
    }

    @Test
    public void closingAndReopeningTheAppRestoresTheGridAndGold() {
        put(0, 4);
        put(7, 9);
        click(R.id.ivBuy);
        double gold = data.getGold();
        app.pause().stop().destroy();
        settle();
        // The process ends: its memory goes, the save stays.
        data.getGameInfo().set_gold(0);
        for (CatInfoBean cat : cats) {
            cat.clean();
        }
        open();
        assertEquals(gold, data.getGold(), 0.001);
        assertEquals(4, cats[0].getCarLevel());
        assertEquals(9, cats[7].getCarLevel());
        assertEquals(1, cats[1].getCarLevel());
        assertEquals(3, count());
        assertTrue(game.catViewLayout.getChildAt(7).isShown());
    }

    @Test
    public void comingBackAfterMoreThanFiveMinutesOffersOfflineIncome() {
        put(0, 8);
        // The time away is read from the wall clock, which the test sets back.
        app.pause();
        awayFor(4 * 60);
        app.resume();
        idle(100);
        assertFalse(latest() instanceof OffLineDialog);

        app.pause();
        awayFor(6 * 60);
        app.resume();
        idle(100);
        Dialog dialog = latest();
        assertTrue(dialog instanceof OffLineDialog);
        assertTrue(dialog.isShowing());
        // Collecting pays a tenth of the income per second over the time away.
        idle(5000);
        double gold = data.getGold();
        dialog.findViewById(R.id.tvCommon).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(data.getGold() - gold >= CatIncomeCalculator.getTotalIncome() * 0.1 * 360);
    }

    @Test
    public void theInfoDialogsOpenAndTheSoundToggleMutes() {
        click(R.id.ivMaxCatImage);
        Dialog myCat = latest();
        assertTrue(myCat instanceof MyCatDialog);
        myCat.findViewById(R.id.ivMaxCatImage).performClick();
        assertNotNull(myCat.findViewById(R.id.ivMaxCatImage).getAnimation());
        myCat.dismiss();
        click(R.id.ivFenHongMao);
        assertTrue(latest() instanceof CatListDialog);
        latest().dismiss();
        click(R.id.ivWanFa);
        assertTrue(latest() instanceof StrategyDialog);
        latest().dismiss();

        int coinSound = R.raw.raw_open_coin;
        shadowOf(SoundManager.soundPool).clearPlayed();
        click(R.id.ivBuy);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(coinSound));
        shadowOf(SoundManager.soundPool).clearPlayed();
        click(R.id.ivVoice);
        assertTrue(data.isPaused());
        click(R.id.ivBuy);
        assertEquals(2, count());
        assertFalse(shadowOf(SoundManager.soundPool).wasResourcePlayed(coinSound));
        click(R.id.ivVoice);
        assertFalse(data.isPaused());
    }

    @Test
    public void aQuickSecondClickIsDropped() {
        View speed = app.get().findViewById(R.id.clSpeed);
        speed.performClick();
        Dialog first = latest();
        assertTrue(first instanceof SpeedDialog);
        speed.performClick();
        assertSame(first, latest());
        idle(600);
        speed.performClick();
        assertNotSame(first, latest());
    }
}

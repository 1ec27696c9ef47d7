/*
 * Plays the game grid the way a player would and checks the results: sizes of the header, grid and
 * bottom bar, buying, the store, dragging, auto-merge, bubbles, recycling, income over time,
 * saving and reopening, offline income, the info dialogs and the mute toggle. Each test gets a
 * fresh GameScreen from setUp, which logs a new player in and opens AppActivity. Tests set up
 * state by writing straight into the GameDataManager singleton or with s.put, then act through
 * clicks and touch events on the window. They run the main looper with s.idle so that posted work
 * finishes before the cats array, the gold and the dialogs are checked.
 */
package com.quatatec.myapplication.game.ui;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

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
import rich.StandIn;
import rich.StoreDialog;
import rich.StrategyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

    /**
     * Rebuilt before every test, so each test plays as a new player with its own random open id;
     * game is copied from it and has to be copied again after s.open.
     */
    private GameScreen s;
    private GameLayout game;
    /**
     * JUnit creates a new instance for each test method, so this array and data are read from the
     * singleton before each test; the tests read cells 0 to 11 by index after the game has acted.
     */
    private final CatInfoBean[] cats = GameDataManager.getInstance().getCats();
    private final GameDataManager data = GameDataManager.getInstance();

    @Before
    public void setUp() {
        // Started before settle; the GameScreen constructor starts it again itself.
        StandIn.start();
        // The last test's saves, still running in the background, would write into this app's store.
        settle();
        s = new GameScreen(false);
        game = s.game;
    }

    /** Waits for the saves running on the background pool. */
    private static void settle() {
        // The private executor field is read by reflection; if it is null the loop body never
        // runs. The loop polls at most 500 times at 10 ms, about 5 s, and then returns without
        // failing even if work is still queued.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(SerialExecutor.getInstance(), "executor");
        for (int i = 0; pool != null && i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A cell counts when it is non-null, has a car and its level is above 0, which matches the
     * tests' idea of an empty cell: hasCar false or level 0. After one purchase into an empty grid
     * this returns 1.
     */
    private int count() {
        int n = 0;
        for (CatInfoBean cat : cats) {
            n += cat != null && cat.isHasCar() && cat.getCarLevel() > 0 ? 1 : 0;
        }
        return n;
    }

    /**
     * Sends one event to the decor view, so it goes through the window's normal dispatch. The down
     * time and the event time are both now. Used where a test must idle between down, move and up,
     * which s.drag does not allow.
     */
    private void touch(int action, int[] p) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are window coordinates, as s.cell returns them; meta state 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
        s.app.get().getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sets the twenty-hour box timestamp back from the wall clock by the given seconds. The
     * product uses 1000L, so it is computed in long; 360 s gives 360000 ms.
     */
    private void awayFor(int seconds) {
        data.getGameInfo().get_twentyHourBoxInfo().setTimestamp(System.currentTimeMillis() - seconds * 1000L);
    }

    @Test
    public void showsHeaderGridAndBottomBarAtRealSizes() {
        // The layout fills the configured screen height.
        int height = game.getHeight();
        assertEquals(LayoutConfig.screenHeight, height);
        assertEquals(LayoutConfig.topViewHeight, game.gameTopView.getHeight());
        // The header takes more than a third of the screen.
        assertTrue(game.gameTopView.getHeight() > height / 3);
        // The bottom bar sits flush against the bottom edge.
        assertEquals(height - game.gameBottomView.getHeight(), game.gameBottomView.getTop());
        assertTrue(game.gameBottomView.getHeight() > 0);
        // The cell width expected for the w360dp xxhdpi qualifiers in @Config; the cell and seat
        // sizes below are compared with it to within 1 px.
        assertEquals(213, LayoutConfig.catWidth);
        // Cells 0 and 11 are the first and last of the twelve; putting level-1 cats there gives
        // both cells visible, laid-out views.
        s.put(0, 1, 0, null);
        s.put(11, 1, 0, null);
        View first = game.catViewLayout.getChildAt(0);
        View last = game.catViewLayout.getChildAt(11);
        assertEquals(213, first.getWidth(), 1);
        assertEquals(213, first.getHeight(), 1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(first.getTop() >= game.gameTopView.getBottom());
        // The last row may reach over the bottom bar's upper edge (the layout allows 15 dp).
        assertTrue((last.getTop() + last.getBottom()) / 2 < game.gameBottomView.getTop());
        // The last cell starts to the right of the first one's right edge, so the grid has more
        // than one column.
        assertTrue(last.getLeft() > first.getRight());
        // Seats sit under the cells.
        assertEquals(first.getLeft(), game.seatViewLayout.getChildAt(0).getLeft());
        assertEquals(213, game.seatViewLayout.getChildAt(0).getWidth(), 1);
        // The coin counter shows the current gold in the compact number format.
        assertEquals(NumberFormatter.formatCompact(data.getGold()),
                ((TextView) s.app.get().findViewById(R.id.gameCoin)).getText().toString());
    }

    @Test
    public void buyingPlacesACatAndChargesItsPriceOrOpensTheGoldShortageDialog() {
        // Gold and the level-1 price are read before the purchase, because the price changes after
        // it, as checked below.
        double gold = data.getGold();
        double price = CatIncomeCalculator.getUpgradeCost(1);
        s.click(R.id.ivBuy);
        // The bought cat goes into cell 0, the first empty cell of a new player's grid.
        assertEquals(1, count());
        assertEquals(1, cats[0].getCarLevel());
        assertEquals(gold - price, data.getGold(), 0.001);
        assertTrue(game.catViewLayout.getChildAt(0).isShown());
        // The price rises with each purchase of the level.
        assertTrue(CatIncomeCalculator.getUpgradeCost(1) > price);

        // With gold at 1, below the price, the purchase fails: no new cat, gold unchanged, and the
        // shortage dialog opens instead.
        data.setGold(1);
        s.click(R.id.ivBuy);
        assertEquals(1, count());
        assertEquals(1, data.getGold(), 0.001);
        assertTrue(s.latest() instanceof GoldShortageDialog);
        assertTrue(s.latest().isShowing());
    }

    @Test
    public void theGoldShortageVideoPaysTheRewardTheDialogShows() {
        // With the top level at 12, the reward in the dialog is the upgrade cost of the level that
        // getLevelRequirement(12) returns, shown with a leading plus.
        data.setMaxCarLevel(12);
        data.setGold(1);
        s.click(R.id.ivBuy);
        Dialog dialog = s.latest();
        assertTrue(dialog instanceof GoldShortageDialog);
        String shown = ((TextView) dialog.findViewById(R.id.tvCoinCount)).getText().toString();
        double reward = CatIncomeCalculator.getUpgradeCost(CatIncomeCalculator.getLevelRequirement(12));
        assertEquals("+" + NumberFormatter.formatCompact(reward), shown);
        dialog.findViewById(R.id.getButton).performClick();
        // 3000 ms lets the video run and its reward be posted before the gold is checked.
        s.idle(3000);
        assertEquals(1 + reward, data.getGold(), 0.001);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFullGridRefusesToBuyAndChargesNothing() {
        // Fills all twelve cells, so the buy button has nowhere to place a cat.
        for (int i = 0; i < 12; i++) {
            s.put(i, 1, 0, null);
        }
        double gold = data.getGold();
        s.click(R.id.ivBuy);
        assertEquals(gold, data.getGold(), 0.001);
        assertEquals(12, count());
    }

    @Test
    public void theStoreSellsAnUnlockedLevel() {
        // With the top level at 10 and gold at 1e9, the store offers levels up to 6; adapter
        // position 5 is level 6 and position 8 is level 9.
        data.setMaxCarLevel(10);
        data.setGold(1e9);
        s.click(R.id.ivStore);
        Dialog dialog = s.latest();
        assertTrue(dialog instanceof StoreDialog);
        RecyclerView list = dialog.findViewById(R.id.rvCatList);
        // The list is measured and laid out by hand at 1080 by 1200 px so that it creates view
        // holders; without a layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        // Level 6 is the highest open at top level 10.
        View item = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.GONE, item.findViewById(R.id.clLockLayout).getVisibility());
        double price = CatIncomeCalculator.getUpgradeCost(6);
        item.findViewById(R.id.tvPrice).performClick();
        // The purchase goes into cell 0 and charges the level-6 cost read beforehand.
        s.idle(100);
        assertEquals(1, count());
        assertEquals(6, cats[0].getCarLevel());
        assertEquals(1e9 - price, data.getGold(), 0.001);
        assertEquals(NumberFormatter.formatCompact(data.getGold()),
                ((TextView) s.app.get().findViewById(R.id.gameCoin)).getText().toString());
        // A locked level stays locked.
        View locked = list.findViewHolderForAdapterPosition(8).itemView;
        assertEquals(View.VISIBLE, locked.findViewById(R.id.clLockLayout).getVisibility());
    }

    @Test
    public void draggingMovesSwapsAndMerges() {
        // Level 3 in cell 0 and level 5 in cell 1. Dragging 0 to 6 moves the 3; dragging 6 to 1
        // swaps, so 6 holds 5 and 1 holds 3. A new 3 in cell 2 dropped on cell 1 merges into a 4,
        // leaving two cats (cells 1 and 6).
        s.put(0, 3, 0, null);
        s.put(1, 5, 0, null);
        // Move to an empty cell.
        s.drag(s.cell(0), s.cell(6));
        assertFalse(cats[0].isHasCar());
        assertEquals(3, cats[6].getCarLevel());
        assertFalse(cats[6].isTouching());
        assertTrue(game.catViewLayout.getChildAt(6).isShown());
        // Swap two different cats.
        s.drag(s.cell(6), s.cell(1));
        assertEquals(5, cats[6].getCarLevel());
        assertEquals(3, cats[1].getCarLevel());
        // Merge two equal cats.
        s.put(2, 3, 0, null);
        s.drag(s.cell(2), s.cell(1));
        assertEquals(4, cats[1].getCarLevel());
        assertTrue(!cats[2].isHasCar() || cats[2].getCarLevel() == 0);
        assertEquals(2, count());
        // The dragged copy is gone, the bottom bar shows the buy button again.
        assertEquals(4, game.getChildCount());
        assertEquals(View.VISIBLE, s.app.get().findViewById(R.id.ivBuy).getVisibility());
    }

    @Test
    public void aDropOutsideTheGridOrOnItsOwnCellPutsTheCatBack() {
        s.put(4, 2, 0, null);
        // Down, then a 50 ms idle, so the cat is marked as touched before the move.
        touch(MotionEvent.ACTION_DOWN, s.cell(4));
        s.idle(50);
        assertTrue(cats[4].isTouching());
        // While dragging the bottom bar offers recycling.
        assertEquals(View.VISIBLE, s.app.get().findViewById(R.id.ivReceiveImage).getVisibility());
        assertEquals(View.GONE, s.app.get().findViewById(R.id.ivBuy).getVisibility());
        // A point in the middle of the header, straight above cell 4, is outside the grid.
        int[] header = {s.cell(4)[0], game.gameTopView.getHeight() / 2};
        touch(MotionEvent.ACTION_MOVE, header);
        touch(MotionEvent.ACTION_UP, header);
        // 400 ms lets the cat return to its cell before the checks.
        s.idle(400);
        assertEquals(2, cats[4].getCarLevel());
        assertFalse(cats[4].isTouching());
        assertEquals(4, game.getChildCount());
        // Dropping on its own cell keeps the level-2 cat where it was, and nothing is added.
        s.drag(s.cell(4), s.cell(4));
        assertEquals(2, cats[4].getCarLevel());
        assertEquals(1, count());
    }

    @Test
    public void theFirstNewTopLevelOpensTheLevelUpDialogOnce() {
        // A new player's top level starts at 1; merging two level-1 cats makes level 2, a new top
        // level, which opens the level-up dialog.
        assertEquals(1, data.getMaxCarLevel());
        s.put(0, 1, 0, null);
        s.put(1, 1, 0, null);
        s.drag(s.cell(0), s.cell(1));
        assertEquals(2, data.getMaxCarLevel());
        Dialog levelUp = s.latest();
        assertTrue(levelUp instanceof CatLevelUpDialog);
        assertTrue(levelUp.isShowing());
        assertEquals("恭喜升级成功 Lv.2", ((TextView) levelUp.findViewById(R.id.tvHint1)).getText().toString());
        levelUp.findViewById(R.id.ivClose).performClick();
        // 600 ms lets the dismissal finish before the dialog is checked.
        s.idle(600);
        assertFalse(levelUp.isShowing());
        // Reaching level 2 again opens nothing.
        s.put(3, 1, 0, null);
        s.put(4, 1, 0, null);
        s.drag(s.cell(3), s.cell(4));
        assertEquals(2, cats[4].getCarLevel());
        // The same dialog object is still the latest one, so the second merge to level 2 opened
        // none.
        assertSame(levelUp, s.latest());
        assertEquals(2, data.getMaxCarLevel());
    }

    @Test
    public void autoMergeMergesOnePairOfEqualCatsPerCall() {
        // Pairs are level 4 in cells 0 and 5 and level 37 in cells 7 and 9, plus a single level 2
        // in cell 10; the top level is set to 37. The first call merges the 4s into a 5 in cell 0
        // and empties cell 5.
        s.put(0, 4, 0, null);
        s.put(5, 4, 0, null);
        s.put(7, 37, 0, null);
        s.put(9, 37, 0, null);
        s.put(10, 2, 0, null);
        data.setMaxCarLevel(37);
        game.autoMerge();
        s.idle(50);
        assertEquals(5, cats[0].getCarLevel());
        assertTrue(!cats[5].isHasCar() || cats[5].getCarLevel() == 0);
        // Level-37 cats are not merged here, nor a cat held by the player.
        s.put(1, 2, 0, null);
        cats[10].setTouching(true);
        game.autoMerge();
        assertEquals(2, cats[1].getCarLevel());
        assertEquals(2, cats[10].getCarLevel());
        assertEquals(37, cats[7].getCarLevel());
        assertEquals(37, cats[9].getCarLevel());
    }

    @Test
    public void aTapOnABubbleOpensItsRedPacket() {
        // A level-0 cell shows a bubble instead of a cat.
        s.put(3, 0, 0, null);
        assertEquals(View.VISIBLE, game.catViewLayout.getChildAt(3).findViewById(R.id.bubbleLayout).getVisibility());
        // The widget ignores taps within its first second.
        s.idle(1100);
        // Down and up at the same point form a tap rather than a drag.
        touch(MotionEvent.ACTION_DOWN, s.cell(3));
        touch(MotionEvent.ACTION_UP, s.cell(3));
        s.idle(100);
        assertTrue(s.latest() instanceof RedPacketDialog);
        assertTrue(s.latest().isShowing());
        // A bubble is not dragged.
        assertFalse(cats[3].isTouching());
        assertEquals(4, game.getChildCount());
    }

    @Test
    public void aDropOnTheRecycleAreaPaysTheFeeAndEmptiesTheCell() {
        // Level 7 in cell 2 goes to the bin; the level-1 cat in cell 3 is used later to test
        // cancelling.
        s.put(2, 7, 0, null);
        s.put(3, 1, 0, null);
        // The bin is the centre of the bottom bar's buy rect.
        int[] binCenter = s.recycleArea();
        s.drag(s.cell(2), binCenter);
        Dialog dialog = s.latest();
        assertTrue(dialog instanceof RecycleDialog);
        // The dialog shows the level-7 fee with a leading plus.
        double fee = CatIncomeCalculator.getCatUpgradeFee(7);
        assertEquals("+" + NumberFormatter.formatCompact(fee), ((TextView) dialog.findViewById(R.id.tvCoinCount)).getText().toString());
        double gold = data.getGold();
        dialog.findViewById(R.id.tvReceive).performClick();
        // The gold is checked right after the click, before any idle, so the fee is paid within
        // the click itself.
        assertEquals(gold + fee, data.getGold(), 0.001);
        assertFalse(dialog.isShowing());
        s.idle(100);
        assertFalse(cats[2].isHasCar());
        assertFalse(game.catViewLayout.getChildAt(2).isShown());

        // Cancel keeps the cat.
        s.drag(s.cell(3), binCenter);
        s.latest().findViewById(R.id.tvCancel).performClick();
        s.idle(100);
        assertEquals(1, cats[3].getCarLevel());
        assertTrue(cats[3].isHasCar());
    }

    @Test
    public void goldGrowsAsTimePassesAndStopsWhilePaused() {
        // Cats as the game adds them, with a heartbeat.
        s.put(0, 5, 0, null).setAnimTime(1000);
        s.put(1, 5, 0, null).setAnimTime(1000);
        double start = data.getGold();
        s.idle(12000);
        double grown = data.getGold();
        // Each level-5 cat earns its base income at least twice in 12 s.
        assertTrue(grown - start >= 4 * CatIncomeCalculator.getBaseIncome(5));
        assertEquals(NumberFormatter.formatCompact(grown),
                ((TextView) s.app.get().findViewById(R.id.gameCoin)).getText().toString());

        // Gold is read after onPause; 12 s later it must not have moved.
        s.app.pause();
        double paused = data.getGold();
        s.idle(12000);
        assertEquals(paused, data.getGold(), 0.001);

        // After onResume the income runs again.
        s.app.resume();
        s.idle(12000);
        assertTrue(data.getGold() > paused);
    }

    @Test
    public void closingAndReopeningTheAppRestoresTheGridAndGold() {
        // Level 4 in cell 0 and level 9 in cell 7; the purchase takes cell 1, the first empty one,
        // so three cats are expected after reopening.
        s.put(0, 4, 0, null);
        s.put(7, 9, 0, null);
        s.click(R.id.ivBuy);
        // Gold is read after the purchase, the value the save should hold.
        double gold = data.getGold();
        game.gameTopView.showMessage();
        // The tip object is captured before the screen is destroyed, so its timer field can still
        // be read afterwards.
        Object tip = ReflectionHelpers.getField(game.gameTopView, "messageView");
        s.app.pause().stop().destroy();
        // Waits for the save to finish before memory is wiped, so the reopen reads a finished
        // save.
        settle();
        assertNull("the tip stops printing with its screen", ReflectionHelpers.getField(tip, "timer"));
        // The process ends: its memory goes, the save stays.
        data.getGameInfo().set_gold(0);
        for (CatInfoBean cat : cats) {
            cat.clean();
        }
        // open logs in again with the same openId, the player whose data was saved.
        s.open();
        // open builds a new activity, so the layout reference must be refreshed.
        game = s.game;
        assertEquals(gold, data.getGold(), 0.001);
        assertEquals(4, cats[0].getCarLevel());
        assertEquals(9, cats[7].getCarLevel());
        assertEquals(1, cats[1].getCarLevel());
        assertEquals(3, count());
        assertTrue(game.catViewLayout.getChildAt(7).isShown());
    }

    @Test
    public void comingBackAfterMoreThanFiveMinutesOffersOfflineIncome() {
        // A level-8 cat gives the player an income for the offline reward.
        s.put(0, 8, 0, null);
        // The time away is read from the wall clock, which the test sets back.
        s.app.pause();
        // 4 minutes away is under five, so no offline dialog opens.
        awayFor(4 * 60);
        s.app.resume();
        s.idle(100);
        assertFalse(s.latest() instanceof OffLineDialog);

        s.app.pause();
        // 6 minutes, 360 s, is over five, so the dialog opens.
        awayFor(6 * 60);
        s.app.resume();
        s.idle(100);
        Dialog dialog = s.latest();
        assertTrue(dialog instanceof OffLineDialog);
        assertTrue(dialog.isShowing());
        // Collecting pays a tenth of the income per second over the time away.
        s.idle(5000);
        double gold = data.getGold();
        dialog.findViewById(R.id.tvCommon).performClick();
        s.idle(100);
        assertFalse(dialog.isShowing());
        // The gain must be at least 0.1 × total income × 360 s.
        assertTrue(data.getGold() - gold >= CatIncomeCalculator.getTotalIncome() * 0.1 * 360);
    }

    @Test
    public void theInfoDialogsOpenAndTheSoundToggleMutes() {
        // Each info button opens its dialog; each one is dismissed so the next becomes the latest.
        s.click(R.id.ivMaxCatImage);
        Dialog myCat = s.latest();
        assertTrue(myCat instanceof MyCatDialog);
        myCat.findViewById(R.id.ivMaxCatImage).performClick();
        assertNotNull(myCat.findViewById(R.id.ivMaxCatImage).getAnimation());
        myCat.dismiss();
        s.click(R.id.ivFenHongMao);
        assertTrue(s.latest() instanceof CatListDialog);
        s.latest().dismiss();
        s.click(R.id.ivWanFa);
        assertTrue(s.latest() instanceof StrategyDialog);
        s.latest().dismiss();

        // The SoundPool shadow records which resources were played; clearPlayed resets it before
        // each check.
        int coinSound = R.raw.raw_open_coin;
        shadowOf(SoundManager.soundPool).clearPlayed();
        s.click(R.id.ivBuy);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(coinSound));
        shadowOf(SoundManager.soundPool).clearPlayed();
        // With sound muted, a purchase still places a cat (two cats now) but plays no coin sound.
        s.click(R.id.ivVoice);
        assertTrue(data.isMuted());
        s.click(R.id.ivBuy);
        assertEquals(2, count());
        assertFalse(shadowOf(SoundManager.soundPool).wasResourcePlayed(coinSound));
        // Toggling again turns the sound back on.
        s.click(R.id.ivVoice);
        assertFalse(data.isMuted());
    }
}

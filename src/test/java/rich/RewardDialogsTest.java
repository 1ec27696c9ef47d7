/*
 * Drives each video reward from its button on a fresh GameScreen and checks its effect on the
 * shared GameDataManager: gold, counters, flags and timers. Videos finish on the looper clock, so
 * tests idle for AdSdkHelper.VIDEO_MS plus a margin before checking a payment. Timed rewards are
 * moved forward by idling or by moving stored timestamps back. The countdown test keeps the last
 * claim time in claimedAt, which minutesSinceLastClaim uses to pretend minutes have passed.
 */
package rich;

import android.app.Dialog;
import android.view.View;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.myapplication.game.gamedata.CountdownGoldInfoBean;
import com.quatatec.myapplication.game.ui.GameScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The game's video rewards, each started from its button on the game screen: speed-up,
 * auto-merge, free box, countdown coins, wheel and doubled offline income.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RewardDialogsTest {

    private GameScreen s;
    /**
     * Timestamp of the latest countdown claim. Read after each successful claim so the next wait
     * is measured from it.
     */
    private long claimedAt;
    /**
     * The shared singleton, so state set here is the state the screen reads.
     */
    private final GameDataManager data = GameDataManager.getInstance();

    @Before
    public void setUp() {
        s = new GameScreen(false);
    }

    @Test
    public void speedUpRunsTwoHundredSecondsAfterAVideo() {
        s.click(R.id.clSpeed);
        Dialog speed = s.latest();
        assertTrue(speed instanceof SpeedDialog);
        s.watchVideo(speed, R.id.getButton);
        assertFalse(speed.isShowing());
        assertTrue(data.isSpeedUp());
        // At 196 s the speed-up is still on, and by 200 s it has ended, which pins its length
        // between the two.
        s.idle(196_000);
        assertTrue(data.isSpeedUp());
        s.idle(4_000);
        assertFalse(data.isSpeedUp());
    }

    @Test
    public void autoMergeMergesPairsForTheServersDurationWithinTheDailyCount() {
        data.setMaxCarLevel(20);
        // Two pairs, level 2 in slots 0 and 1 and level 4 in slots 2 and 3. The highest level of
        // 20 keeps the merges below it.
        s.put(0, 2, 0, "");
        s.put(1, 2, 0, "");
        s.put(2, 4, 0, "");
        s.put(3, 4, 0, "");
        s.click(R.id.clMerge);
        s.idle(300);
        // About 300 ms after the click, the video request has named its ad slot.
        assertEquals("YOUR_AD_POSITION_ID", AdSdkHelper.lastSlotId);
        s.idle(AdSdkHelper.VIDEO_MS + 2_000);
        assertEquals(1, data.getAutoComposeTimes());
        // Each pair merged into its lower slot: 2 + 2 gave level 3 in slot 0, and 4 + 4 gave level
        // 5 in slot 2.
        assertEquals(3, s.cats[0].getCarLevel());
        assertEquals(5, s.cats[2].getCarLevel());

        // The server's duration (seconds) ends the merging.
        s.idle(GameState.getInstance().getAutoComposeDuration() * 1000L);
        s.put(4, 1, 0, "");
        s.put(5, 1, 0, "");
        s.idle(1_500);
        // A fresh level-1 pair put in after expiry stays apart: slot 4 keeps level 1 and slot 5
        // still has its cat.
        assertEquals(1, s.cats[4].getCarLevel());
        assertTrue(s.cats[5].isHasCar());

        // Once the day's count is used up the button refuses without a video.
        data.setAutoComposeTimes(GameState.getInstance().getAutoComposeLimit());
        s.click(R.id.clMerge);
        assertEquals("自动合成每天不能超过" + GameState.getInstance().getAutoComposeLimit() + "次", MainScreen.toastText());
        s.idle(AdSdkHelper.VIDEO_MS + 2_000);
        // No video runs, so the daily count stays at its limit.
        assertEquals(GameState.getInstance().getAutoComposeLimit(), data.getAutoComposeTimes());
    }

    @Test
    public void freeBoxVideoPaysTheRewardItShows() {
        s.click(R.id.freeBox);
        Dialog box = s.latest();
        assertTrue(box instanceof FreeBoxDialog);
        // The amount shown before the video, compared below with the gold actually gained.
        String shown = s.text(box, R.id.tvCoinCount);
        double gold = data.getGold();
        s.watchVideo(box, R.id.getButton);
        assertFalse(box.isShowing());
        // The gain, formatted the way the screen formats coins, must match the amount shown, and
        // the receive dialog repeats it with a "+".
        assertEquals(shown, NumberFormatter.formatCompact(data.getGold() - gold));
        assertTrue(s.latest() instanceof ReceiveCoinDialog);
        assertEquals("+" + shown, s.text(s.latest(), R.id.tvCoinCount));
    }

    @Test
    public void countdownCoinsPayEvery35MinutesUpToFiveADay() {
        double gold = data.getGold();
        s.click(R.id.iv_receive);
        claimedAt = data.getGameInfo().get_countdownGoldInfo().getTimestamp();
        Dialog coins = s.latest();
        assertTrue(coins instanceof ReceiveCoinsDialog);
        // The first claim pays at once, and the dialog shows exactly the gold gained.
        assertEquals(s.text(coins, R.id.tvCoinCount), NumberFormatter.formatCompact(data.getGold() - gold));
        s.closeDialogs();

        // 34 minutes is under the 35-minute wait, so the click opens nothing new.
        minutesSinceLastClaim(34);
        s.click(R.id.iv_receive);
        assertSame(coins, s.latest());
        // Claims 2 to 5 each succeed 36 minutes after the previous one and each open a new dialog.
        // The sixth is refused with a toast.
        for (int claim = 2; claim <= 5; claim++) {
            minutesSinceLastClaim(36);
            s.click(R.id.iv_receive);
            claimedAt = data.getGameInfo().get_countdownGoldInfo().getTimestamp();
            assertNotSame(coins, s.latest());
            coins = s.latest();
            s.closeDialogs();
        }
        minutesSinceLastClaim(36);
        s.click(R.id.iv_receive);
        assertSame(coins, s.latest());
        assertEquals("最多领取五次哦", MainScreen.toastText());
    }

    private void minutesSinceLastClaim(int minutes) {
        // Moves the stored claim time back instead of the clock, so the screen sees the given
        // number of minutes since the last claim.
        CountdownGoldInfoBean claim = data.getGameInfo().get_countdownGoldInfo();
        claim.setTimestamp(claimedAt - minutes * 60_000L);
    }

    @Test
    public void wheelGivesThreeSpinsThenTwoAfterAVideoThenRefuses() {
        // The wheel turns as a view animation, which runs only while frames follow each other.
        ShadowChoreographer.setPaused(false);
        s.click(R.id.ivTurnplate);
        Dialog wheel = s.latest();
        assertTrue(wheel instanceof WheelDialog);
        View spin = wheel.findViewById(R.id.tvReceive);
        // Spins 1 to 3 are free and hide the video hint. Spins 4 and 5 need a video and show it.
        for (int times = 1; times <= 5; times++) {
            boolean video = times > 3;
            assertEquals(video ? View.VISIBLE : View.GONE, wheel.findViewById(R.id.hintIcon).getVisibility());
            double gold = data.getGold();
            spin.performClick();
            // A free spin counts at once, a video spin once the video has paid.
            assertEquals(video ? times - 1 : times, data.getTurnplateTimes());
            // Covers the video, if any, plus the wheel's turning, after which the spin has paid
            // gold into a receive dialog.
            s.idle(AdSdkHelper.VIDEO_MS + 6_000);
            assertEquals(times, data.getTurnplateTimes());
            assertTrue(data.getGold() > gold);
            assertTrue(s.latest() instanceof ReceiveCoinDialog);
            s.latest().dismiss();
        }
        // After five spins the hint says the day's spins are used up, and a sixth click adds no
        // spin.
        assertEquals("今日次数已用完，明日再来哦~", s.text(wheel, R.id.tvCountHint));
        spin.performClick();
        s.idle(AdSdkHelper.VIDEO_MS + 6_000);
        assertEquals(5, data.getTurnplateTimes());
    }

    @Test
    public void offlineIncomeIsDoubledByAVideo() {
        // Moves the twenty-hour box timestamp ten minutes back, so the pause and resume that
        // follow find ten minutes of offline time.
        data.getGameInfo().get_twentyHourBoxInfo().setTimestamp(data.getTwentyHourBoxTimestamp() - 10 * 60_000L);
        s.app.pause().resume();
        s.idle(100);
        Dialog offline = s.latest();
        assertTrue(offline instanceof OffLineDialog);
        // Reads the dialog's private amount by reflection, since the exact double is needed to
        // check the doubled payment.
        double coins = ReflectionHelpers.getField(offline, "coinAmount");
        double gold = data.getGold();
        s.watchVideo(offline, R.id.getButton);
        assertFalse(offline.isShowing());
        // The video pays twice the offline amount, checked to 1e-6 because the values are doubles.
        assertEquals(gold + 2 * coins, data.getGold(), 1e-6);
        assertEquals("+" + NumberFormatter.formatCompact(2 * coins), s.text(s.latest(), R.id.tvCoinCount));
    }
}

/*
 * Checks the game screen's red packets: claiming from the level list, the tappable bubble and the
 * packet offered on reaching a new level. Each payment goes to the server and is read from
 * RedPacketSuccessDialog through paidAmount. The status helper forces the list to lay out so its
 * rows can be read and clicked. The screen is rebuilt before each test.
 */
package rich;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.myapplication.game.ui.GameScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The cash red packets of the game screen: the level list, the bubble and the level-up packet,
 * each paid by the stand-in server (0.5 + level/100 for a level packet, 0.2 for a bubble, 0.1 +
 * level/100 for a level-up) and shown in the success dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RedPacketsTest {

    private GameScreen s;

    @Before
    public void setUp() {
        // Each test gets a fresh GameScreen.
        s = new GameScreen(false);
    }

    private String paidAmount() {
        // The payment answer arrives later, so this waits for the success dialog and then reads
        // the amount it shows.
        s.waitFor(() -> s.latest() instanceof RedPacketSuccessDialog);
        return s.text(s.latest(), R.id.tvCoin);
    }

    private TextView status(RecyclerView list, int row) {
        // The list has not been laid out in a test without a frame, so a fixed 900 x 1500 measure
        // and layout makes it create its row views. The row argument is a child index, so it only
        // reaches rows that fit in that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1500);
        return list.getChildAt(row).findViewById(R.id.status);
    }

    @Test
    public void theLevelListClaimsEachReachedLevelOnce() {
        // With level 10 as the highest, the level-3 and level-8 packets are reached and the later
        // ones are not.
        GameDataManager.getInstance().setMaxCarLevel(10);
        s.click(R.id.ivRedPackGet);
        Dialog levels = s.latest();
        assertTrue(levels instanceof LevelRedPackDialog);
        RecyclerView list = levels.findViewById(R.id.rvRedPackList);
        // The server's levelAmount "3,8,16,24,32,38"
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 2 is the level-16 packet, above the highest level, so it shows its cap, and clicking
        // it leaves the list as the latest dialog.
        assertEquals("最高可领8元", status(list, 2).getText().toString());
        status(list, 2).performClick();
        assertSame(levels, s.latest());

        assertEquals("可领取", status(list, 0).getText().toString());
        status(list, 0).performClick();
        Dialog packet = s.latest();
        assertTrue(packet instanceof RedPacketDialog);
        assertEquals("合成3级猫获得", s.text(packet, R.id.tvTitle2));
        packet.findViewById(R.id.ivOpen).performClick();
        // The level-3 packet pays 0.5 + 3/100 = 0.53, and the packet dialog closes once it is
        // paid.
        assertEquals("0.53", paidAmount());
        assertFalse(packet.isShowing());
        // The claim is stored under the level as a string, and the row's status changes to
        // claimed.
        assertTrue(GameState.getInstance().getClaimedRedPackLevels().contains("3"));
        assertEquals("已领取", status(list, 0).getText().toString());
        Dialog success = s.latest();
        // Clicking a claimed row opens nothing new; the success dialog stays the latest.
        status(list, 0).performClick();
        assertSame(success, s.latest());
    }

    @Test
    public void aBubblePaysAfterAVideoOrVanishesWhenClosed() {
        // A slot put at level 0 opens as a bubble packet when tapped, as the dialog's title shows.
        s.put(0, 0, 0, "");
        s.drag(s.cell(0), s.cell(0));
        Dialog bubble = s.latest();
        assertTrue(bubble instanceof RedPacketDialog);
        assertEquals("点击领取气泡红包", s.text(bubble, R.id.tvTitle1));
        s.watchVideo(bubble, R.id.ivOpen);
        assertEquals("0.2", paidAmount());
        // Once the bubble has paid, its slot is cleared.
        assertFalse(s.cats[0].isHasCar());
        s.closeDialogs();

        s.put(1, 0, 0, "");
        s.idle(1_000);
        // The second bubble is tapped after a second has passed and then closed without a video.
        // Its slot is still cleared, so closing gives up the bubble.
        s.drag(s.cell(1), s.cell(1));
        s.latest().findViewById(R.id.ivClose).performClick();
        s.idle(100);
        assertFalse(s.cats[1].isHasCar());
    }

    @Test
    public void theLevelUpPacketPaysOncePerLevel() {
        GameDataManager.getInstance().setMaxCarLevel(5);
        s.put(1, 5, 0, "");
        s.put(2, 5, 0, "");
        // Merging two level-5 cats reaches level 6, above the highest level of 5, which offers the
        // level-up packet.
        s.drag(s.cell(1), s.cell(2));
        Dialog levelUp = s.latest();
        assertTrue(levelUp instanceof CatLevelUpDialog);
        s.watchVideo(levelUp, R.id.getButton);
        // 0.1 + 6/100 = 0.16.
        assertEquals("0.16", paidAmount());
        assertFalse(levelUp.isShowing());
        s.closeDialogs();

        // The server refuses a second packet for level 6: the dialog stays and shows its answer.
        GameDataManager.getInstance().setMaxCarLevel(5);
        s.put(3, 5, 0, "");
        s.put(4, 5, 0, "");
        s.drag(s.cell(3), s.cell(4));
        Dialog again = s.latest();
        assertTrue(again instanceof CatLevelUpDialog);
        s.watchVideo(again, R.id.getButton);
        s.waitFor(() -> "该等级红包已领取".equals(MainScreen.toastText()));
        // After the refusal the dialog stays open.
        assertTrue(again.isShowing());
    }
}

/*
 * Plays merges above level 37 through GameScreen and checks the cats, dialogs and amounts that
 * come back: the level-38 cat, the pair of types 3 and 4, the type-2 packet cat on the recycle
 * area, the set of types 5 to 9, and the level skip offer. Steps that wait for a server answer use
 * s.waitFor with a condition instead of a fixed idle, and dialogs that open locally are checked
 * straight after the drag. Each test starts from a fresh screen and player made in setUp.
 */
package com.quatatec.myapplication.game.ui;

import android.app.Dialog;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import rich.CatFitDialog;
import rich.CatLevelUpDialog;
import rich.FreeUpdateDialog;
import rich.GameDataManager;
import rich.GameState;
import rich.RedPacketDialog;
import rich.RedPacketSuccessDialog;
import rich.WaiverDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Merges past level 37 through the stand-in server (level-38 cat, 520 packet, red-packet cat,
 * the five blessing cats) and the level skip the server's jump count and rate offer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SpecialCatsTest {

    private GameScreen s;
    private final GameDataManager data = GameDataManager.getInstance();

    @Before
    public void setUp() {
        s = new GameScreen(false);
    }

    /**
     * Looks at every shown dialog, not just the latest, and is true only if one of the given type
     * is still showing; an earlier skip dialog that was closed does not count.
     */
    private boolean showing(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoLevel37CatsBecomeTheLevel38CatTheServerNames() {
        // A top level of 37 makes the merge's level 38 a new top level, so the level-up dialog
        // follows.
        data.setMaxCarLevel(37);
        // Level-37 cats carry an empty code; the merged cat's code comes from the server answer.
        s.put(4, 37, 0, "");
        s.put(5, 37, 0, "");
        s.drag(s.cell(4), s.cell(5));
        // The level-38 cat only appears once the server has answered, so this waits on the cell's
        // level.
        s.waitFor(() -> s.cats[5].getCarLevel() == 38);
        // The stand-in names a new player's first top cat type 1 (the dividend cat).
        assertEquals(1, s.cats[5].getTopCarType());
        assertFalse(s.cats[5].getCode().isEmpty());
        assertFalse(s.cats[4].isHasCar());
        assertEquals(38, data.getMaxCarLevel());
        assertTrue(s.latest() instanceof CatLevelUpDialog);
    }

    @Test
    public void theCowherdAndWeaverCatsMergeIntoThe520Packet() {
        // Types 3 and 4 at level 38 each carry a code.
        s.put(6, 38, 3, "cowherd");
        s.put(7, 38, 4, "weaver");
        s.drag(s.cell(6), s.cell(7));
        // The merge empties both cells and opens the packet dialog once the server answers.
        s.waitFor(() -> s.latest() instanceof RedPacketDialog);
        assertEquals("520元爱情红包", s.text(s.latest(), R.id.tvTitle1));
        assertFalse(s.cats[6].isHasCar());
        assertFalse(s.cats[7].isHasCar());
        s.latest().findViewById(R.id.ivOpen).performClick();
        s.waitFor(() -> s.latest() instanceof RedPacketSuccessDialog);
        // After opening, the success dialog shows the amount received.
        assertEquals("0.3", s.text(s.latest(), R.id.tvCoin));
    }

    @Test
    public void aRedPacketCatOnTheRecycleAreaPaysOrIsWaived() {
        // A type-2 cat dropped on the recycle area opens a packet dialog instead of the recycle
        // dialog.
        s.put(8, 38, 2, "packet");
        s.drag(s.cell(8), s.recycleArea());
        Dialog packet = s.latest();
        assertEquals("红包猫红包", s.text(packet, R.id.tvTitle1));

        // Closing the packet asks for confirmation; cancel returns to the still-open packet.
        packet.findViewById(R.id.ivClose).performClick();
        assertTrue(s.latest() instanceof WaiverDialog);
        s.latest().findViewById(R.id.tvCancel).performClick();
        assertTrue(packet.isShowing());
        // 600 ms passes before the packet is closed a second time.
        s.idle(600);
        packet.findViewById(R.id.ivClose).performClick();
        // Confirming the waiver closes the packet and keeps the cat in its cell.
        s.latest().findViewById(R.id.tvWaiver).performClick();
        assertFalse(packet.isShowing());
        assertTrue(s.cats[8].isHasCar());

        // The second drop opens the packet, which pays out and empties the cell.
        s.drag(s.cell(8), s.recycleArea());
        s.latest().findViewById(R.id.ivOpen).performClick();
        s.waitFor(() -> s.latest() instanceof RedPacketSuccessDialog);
        assertEquals("0.3", s.text(s.latest(), R.id.tvCoin));
        assertFalse(s.cats[8].isHasCar());
    }

    @Test
    public void theFiveBlessingCatsMergeIntoTheDividendCat() {
        // Types 5 to 8 go into cells 0 to 3, four of the five; dropping a cat on its own cell
        // opens the merge dialog, and the merge is refused with a toast.
        for (int type = 5; type <= 8; type++) {
            s.put(type - 5, 38, type, "blessing" + type);
        }
        s.drag(s.cell(0), s.cell(0));
        assertTrue(s.latest() instanceof CatFitDialog);
        s.latest().findViewById(R.id.tvHc).performClick();
        assertEquals("五福猫尚未收集完成", MainScreen.toastText());
        s.closeDialogs();

        // With type 9 added in cell 4 the set is complete; a tap on cell 2 opens the dialog again.
        s.put(4, 38, 9, "blessing9");
        s.drag(s.cell(2), s.cell(2));
        Dialog fit = s.latest();
        fit.findViewById(R.id.tvHc).performClick();
        s.waitFor(() -> !fit.isShowing());
        // The result lands in cell 0 as type 1 with a new code, and cells 1 to 4 are emptied.
        assertEquals(1, s.cats[0].getTopCarType());
        assertNotEquals("blessing5", s.cats[0].getCode());
        for (int i = 1; i <= 4; i++) {
            assertFalse(s.cats[i].isHasCar());
        }
    }

    @Test
    public void aLevelSkipIsOfferedAtTheServersRateWithinTheDaysCount() {
        // Top level 20 and a jump rate of 100; merging two level-10 cats offers the skip.
        data.setMaxCarLevel(20);
        GameState.getInstance().setJumpLevelRate(100);
        s.put(0, 10, 0, "");
        s.put(1, 10, 0, "");
        s.drag(s.cell(1), s.cell(0));
        Dialog skip = s.latest();
        assertTrue(skip instanceof FreeUpdateDialog);
        // Watching the video skips one level past the merge's 11, giving 12, and uses one of the
        // day's skips.
        s.watchVideo(skip, R.id.getButton);
        assertFalse(skip.isShowing());
        assertEquals(12, s.cats[0].getCarLevel());
        assertEquals(1, data.getJumpLevelTimes());

        // Below level 6 nothing is offered, nor once the day's count (the server's 3) is used, nor
        // at rate 0.
        s.put(2, 4, 0, "");
        s.put(3, 4, 0, "");
        s.drag(s.cell(3), s.cell(2));
        assertFalse(showing(FreeUpdateDialog.class));
        // Once the day's count equals the server's limit, no skip is offered.
        data.setJumpLevelTimes(GameState.getInstance().getJumpLevelLimit());
        s.put(4, 10, 0, "");
        s.put(5, 10, 0, "");
        s.drag(s.cell(5), s.cell(4));
        assertFalse(showing(FreeUpdateDialog.class));
        // With the count reset but the rate at 0, still no offer, and the merge gives a plain
        // level 11.
        data.setJumpLevelTimes(0);
        GameState.getInstance().setJumpLevelRate(0);
        s.put(6, 10, 0, "");
        s.put(7, 10, 0, "");
        s.drag(s.cell(7), s.cell(6));
        assertFalse(showing(FreeUpdateDialog.class));
        assertEquals(11, s.cats[6].getCarLevel());
    }
}

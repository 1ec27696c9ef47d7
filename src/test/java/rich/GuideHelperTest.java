/*
 * Plays the newbie guide on a real GameScreen and checks that each overlay appears once and in
 * order. The overlay is found as a GuideController.GuideView among the window's top-level
 * children, and a recursive search checks whether it holds a GuideHandView. A second test drives
 * GuideHandView's frame animation on the main looper and checks which drawable resource each frame
 * shows.
 */
package rich;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.game.ui.GameScreen;
import com.quatatec.myapplication.game.ui.widget.GuideHandView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newbie guide as a new player meets it on the game screen: the buy guide, then the merge and
 * the recycle guides, each once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuideHelperTest {

    /**
     * Looks only at the decor view's direct children, where the guide overlay is attached, and
     * returns null once no overlay is left.
     */
    private static ViewGroup guide(Activity activity) {
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof GuideController.GuideView) {
                return (ViewGroup) window.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search of the whole subtree, matching the view itself first.
     */
    private static boolean contains(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aNewPlayerSeesTheBuyThenMergeThenRecycleGuidesOnce() {
        GameScreen s = new GameScreen(true);
        Activity activity = s.app.get();
        // The buy guide is up as soon as the screen opens.
        assertNotNull(guide(activity));
        View buy = activity.findViewById(R.id.ivBuy);
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        // drag takes window points, so the buy button's window location plus half its size gives a
        // point inside the highlighted area.
        int[] buyCenter = {at[0] + buy.getWidth() / 2, at[1] + buy.getHeight() / 2};
        // A tap outside the highlight leaves the guide; a tap on it buys the first two cats.
        s.drag(s.cell(5), s.cell(5));
        // Slot 0 is still empty, which shows the overlay swallowed the tap outside the highlight.
        assertFalse(s.cats[0].isHasCar());
        s.drag(buyCenter, buyCenter);
        assertTrue(s.cats[0].isHasCar() && s.cats[1].isHasCar());

        // After the two purchases the merge guide replaces the buy guide, with the animated hand
        // inside it.
        ViewGroup merge = guide(activity);
        assertTrue(contains(merge, GuideHandView.class));
        merge.getChildAt(0).performClick();
        assertNull(guide(activity));

        // A third purchase brings up the recycle guide, and a tap on cell 0 (a drag onto itself)
        // closes it.
        s.click(R.id.ivBuy);
        assertNotNull(guide(activity));
        s.drag(s.cell(0), s.cell(0));
        assertNull(guide(activity));

        // A further purchase shows no guide, so the sequence is done.
        s.click(R.id.ivBuy);
        assertNull(guide(activity));
        // After the activity is destroyed and the screen reopened, no guide returns, so completion
        // outlives the activity.
        s.app.pause().stop().destroy();
        s.open();
        assertNull(guide(s.app.get()));
    }

    @Test
    public void theGuideHandStepsThroughItsPinnedFrames() {
        // The frame checks below add offsets to this value, so the first hand frame's resource id
        // is pinned here.
        assertEquals(2131361800, com.quatatec.myapplication.R.mipmap.hand_00000);
        Activity activity = Robolectric.setupActivity(Activity.class);
        GuideHandView hand = new GuideHandView(activity);
        activity.setContentView(hand);
        ImageView frame = (ImageView) hand.getChildAt(0);
        // Waits up to 20 steps of 10 ms for the view to leave its first frame, so the checks below
        // start in step with the animation.
        for (int i = 0; i < 20 && shadowOf(frame.getDrawable()).getCreatedFromResId() == 2131361800; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Frames 1 to 11 follow one another, and after 11 the sequence comes back to frame 1.
        int[] expected = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 1};
        for (int n : expected) {
            assertEquals(2131361800 + n, shadowOf(frame.getDrawable()).getCreatedFromResId());
            // The frames are 80 ms apart, so each step of the looper clock moves exactly one
            // frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        }
    }
}

/*
 * Checks the main screen's frame: the MainView at the content root holds four pages in
 * contentLayout (game, group, academy and user centre) and a tab bar that switches between them.
 * shownTab scans the four pages, fails if more than one is visible, and returns the visible index
 * or -1. assertTabBarShows checks each tab's icon resource and label selection. An intent with an
 * index extra selects a tab, and back sends the user home without finishing.
 */
package com.quatatec.rich.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.myapplication.game.ui.GameLayout;
import com.quatatec.rich.ui.mainView.BrowserView;
import com.quatatec.rich.ui.mainView.SchoolView;
import com.quatatec.rich.ui.mainView.UserCenterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: AppActivity after a login shows the game and three pages under four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainViewTest {
    private ActivityController<AppActivity> app;
    private MainView main;

    @Before
    public void setUp() {
        app = MainScreen.open();
        // Child 0 of android.R.id.content is the view the activity set as its content.
        main = (MainView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private int shownTab() {
        int shown = -1;
        for (int i = 0; i < 4; i++) {
            if (main.contentLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails as soon as a second visible page is found.
                assertEquals("one page at a time", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private ViewGroup tab(int i) {
        // Tab i is child i of bottom_indicator inside the tab bar; each tab holds an icon at child
        // 0 and a label at child 1.
        return (ViewGroup) ((ViewGroup) main.tabBar.findViewById(R.id.bottom_indicator)).getChildAt(i);
    }

    private void assertTabBarShows(int selected) {
        int[] on = {R.mipmap.icon_tab1_select, R.mipmap.icon_tab2_select, R.mipmap.icon_tab3_select, R.mipmap.icon_tab4_select};
        int[] off = {R.mipmap.icon_tab1_un_select, R.mipmap.icon_tab2_un_select, R.mipmap.icon_tab3_un_select, R.mipmap.icon_tab4_un_select};
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) tab(i).getChildAt(0);
            // The drawable's shadow reports the resource it was created from, so icons are
            // compared by resource id, not by pixels.
            assertEquals(i == selected ? on[i] : off[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Only the selected tab's label is in the selected state.
            assertEquals(i == selected, ((TextView) tab(i).getChildAt(1)).isSelected());
        }
    }

    @Test
    public void tabsSwitchPages() {
        assertTrue(main.contentLayout.getChildAt(0) instanceof GameLayout);
        assertTrue(main.contentLayout.getChildAt(1) instanceof BrowserView);
        assertTrue(main.contentLayout.getChildAt(2) instanceof SchoolView);
        assertTrue(main.contentLayout.getChildAt(3) instanceof UserCenterView);
        assertEquals(0, shownTab());
        // The order 1, 2, 3, 0 visits every tab and ends with a switch back to the game page that
        // was shown first.
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(i).performClick();
            assertEquals(i, shownTab());
            assertEquals(i, main.currentTab);
            assertTabBarShows(i);
        }
        // The message marker on the user centre tab stays hidden throughout.
        assertEquals(View.GONE, main.tabBar.findViewById(R.id.mineMsg).getVisibility());
    }

    @Test
    public void indexIntentSelectsATab() {
        // The action names AppActivity; index 2 selects the academy page and its tab.
        app.newIntent(new Intent("com.quatatec.myapplication.AppActivity").putExtra("index", 2));
        assertEquals(2, shownTab());
        assertTabBarShows(2);
        // Out of range or missing: ignored.
        app.newIntent(new Intent("com.quatatec.myapplication.AppActivity").putExtra("index", 4));
        // Index 4 is one past the last tab, and an intent without index is ignored too, so page 2
        // stays shown.
        app.newIntent(new Intent("com.quatatec.myapplication.AppActivity"));
        assertEquals(2, shownTab());
    }

    @Test
    public void backGoesHomeAndKeepsTheScreen() {
        // Back starts the home launcher intent and leaves the activity running instead of
        // finishing it.
        app.get().onBackPressed();
        Intent home = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(app.get().isFinishing());
    }
}

package com.quatatec.rich.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.mainView.BrowserView;
import com.quatatec.rich.ui.mainView.SchoolView;
import com.quatatec.rich.ui.mainView.UserCenterView;
import com.quatatec.myapplication.game.ui.GameLayout;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainViewTest {
    private ActivityController<AppActivity> app;
    private MainView main;

    @Before
    public void setUp() {
        app = MainScreen.open();
        main = (MainView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private int shownTab() {
        int shown = -1;
        for (int i = 0; i < 4; i++) {
            if (main.contentLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("one page at a time", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    public void showsTheGameAndThreePagesUnderTheTabBar() {
        assertTrue(main.contentLayout.getChildAt(0) instanceof GameLayout);
        assertTrue(main.contentLayout.getChildAt(1) instanceof BrowserView);
        assertTrue(main.contentLayout.getChildAt(2) instanceof SchoolView);
        assertTrue(main.contentLayout.getChildAt(3) instanceof UserCenterView);
        assertEquals(0, shownTab());
    }
}

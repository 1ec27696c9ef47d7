/*
 * Tests the user centre tab, page 3 of the main screen: the profile and money fields filled from
 * server replies, and where each button leads. setUp sets the game centre flag before opening the
 * app, and tearDown sets it back because the value goes through a static call on AppContext and
 * could otherwise carry into the next test. Tests call showTab before reading or clicking; click
 * returns the next started intent, or null when the click only opened a dialog.
 */
package com.quatatec.rich.ui.mainView;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.GameActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.UserContactSettingActivity;
import com.quatatec.rich.ui.UserSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import rich.ApiConfig;
import rich.AppContext;
import rich.StandIn;
import rich.UserApi;
import rich.UserInfoCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre tab: what the server says about the user, and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserCenterViewTest {
    private ActivityController<AppActivity> app;
    private UserCenterView mine;

    @Before
    public void setUp() {
        // An unshielded channel, as the splash finds it: the game centre and ad entry show.
        AppContext.setGameCenterShown(true);
        app = MainScreen.open();
        mine = MainScreen.page(app, 3);
    }

    @After
    public void tearDown() {
        AppContext.setGameCenterShown(true);
    }

    private void showTab() {
        ViewGroup bar = app.get().findViewById(R.id.bottom_indicator);
        // Child 3 of the bottom indicator is the user centre tab; the idle lets the page run its
        // refresh.
        bar.getChildAt(3).performClick();
        MainScreen.idle(50);
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        mine.findViewById(id).performClick();
        MainScreen.idle(50);
        // Null when the click opened a dialog rather than an activity.
        return shadowOf(app.get()).getNextStartedActivity();
    }

    @Test
    public void showsWhatTheServerReturned() {
        // A red packet is received through UserApi and the test waits for success, so the tab's
        // later request finds an amount to show. The one-element array lets the anonymous callback
        // set the flag.
        boolean[] paid = new boolean[1];
        UserApi.receiveRedPacket("1", "", "8", new HttpCallback<RedPaketBean>() {
            public void onSuccess(int code, RedPaketBean data) {
                paid[0] = true;
            }

            public void onFailure(int code, String msg) {
            }
        });
        StandIn.idleUntil(() -> paid[0]);
        showTab();
        // Waits until balance and progress show the values the server returns after that packet.
        StandIn.idleUntil(() -> text(R.id.text_current_money).equals("0.58") && text(R.id.tvProgress).equals("0.58%"));
        assertEquals("test", text(R.id.text_user_name));
        assertEquals("ID: " + UserInfoCache.getInstance().getUserId(), text(R.id.userId));
        assertEquals("0.58", text(R.id.text_money_total_profit));
        assertEquals("0.58", text(R.id.text_money_today_profit));
        // Today's progress is formatted with three decimals, unlike the two-decimal amounts above.
        assertEquals("今日+0.580%", text(R.id.tvProgressCurrentDay));
    }

    @Test
    public void buttonsOpenTheirPagesInTheBrowser() {
        showTab();
        // Each row holds a view id, the URL expected in extra_url and the expected needTitle.
        Object[][] pages = {
                {R.id.text_bill, ApiConfig.billListUrl, true},
                {R.id.text_withdraw, ApiConfig.withdrawUrl, false},
                {R.id.layout_helpValue, ApiConfig.shareCatUrl, true},
                {R.id.layout_game_money, ApiConfig.gamePartnerUrl, false},
                {R.id.ad_container, ApiConfig.interactiveAdUrl, true},
        };
        for (Object[] page : pages) {
            Intent intent = click((Integer) page[0]);
            assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getStringExtra("extra_url"));
            // The default given to getBooleanExtra is the opposite of the expected value, so a
            // missing extra fails instead of passing by default.
            assertEquals(page[2], intent.getBooleanExtra("needTitle", !(Boolean) page[2]));
        }
    }

    @Test
    public void buttonsOpenScreensAndDialogs() {
        showTab();
        // The game centre entry is shown because setUp set the flag before the app opened.
        View dot = mine.findViewById(R.id.iv_game_msg);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_game).getVisibility());
        assertEquals(GameActivity.class.getName(), click(R.id.layout_game).getComponent().getClassName());
        // Opening the game centre hides the message dot.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(UserSettingActivity.class.getName(), click(R.id.layout_setting).getComponent().getClassName());
        assertEquals(UserContactSettingActivity.class.getName(), click(R.id.layout_contact).getComponent().getClassName());

        ClipboardManager clip = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The service entry opens a dialog whose copy button copies the official WeChat string and
        // closes the dialog.
        click(R.id.layout_contract_service);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.findViewById(R.id.copy_tv).performClick();
        assertEquals(app.get().getString(R.string.str_official_wechat), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(feedback.isShowing());

        // The copy button next to the ID copies the user id alone, without the ID prefix.
        click(R.id.tvCopy);
        assertEquals(UserInfoCache.getInstance().getUserId(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The QR entry opens an InviteDialog with its share row hidden.
        click(R.id.text_qr_code);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof InviteDialog && invite.isShowing());
        assertEquals(View.GONE, invite.findViewById(R.id.lay_bottom_share_content).getVisibility());
    }

    @Test
    public void shieldedChannelHidesTheGameCentre() {
        AppContext.setGameCenterShown(false);
        showTab();
        // The flag changes after setUp has opened the app; the pause and resume cycle is what
        // applies it to the page here.
        app.pause().resume();
        assertEquals(View.GONE, mine.findViewById(R.id.layout_game).getVisibility());
        // The ad container keeps its space (INVISIBLE), while the game entry is removed from the
        // layout (GONE).
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.ad_container).getVisibility());
    }
}

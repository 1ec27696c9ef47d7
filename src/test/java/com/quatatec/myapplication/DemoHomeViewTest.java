package com.quatatec.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import rich.ApiConfig;
import rich.GameState;
import rich.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK demo screen placed in an activity the way a host game places its view (attachCocosView).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHomeViewTest {

    /** A host game's activity whose game view is the demo screen. */
    public static class Host extends AppCompatActivity {
        /**
         * Set in onCreate and left package-private so the tests can reach the demo's views.
         */
        DemoHomeView demo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate for AppCompat to take it.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            demo = new DemoHomeView(this);
            XNSDK.getInstance().attachCocosView(this, demo);
        }
    }

    private Host host;

    @Before
    public void setUp() {
        StandIn.start();
        // Cleared so attachCocosView does not meet a main view left by an earlier test.
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        // Logging out first, then logging in with a random openId, gives every test a new user and
        // session.
        XNSDK.getInstance().loginOut();
        AppDriver.login("demo-" + UUID.randomUUID(), "喵友");
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Waits until GameState holds the level amounts the server supplies, so the tests begin
        // only after those startup answers have landed.
        StandIn.idleUntil(() -> "3,8,16,24,32,38".equals(GameState.getInstance().getLevelAmount()));
    }

    private void click(int id) {
        assertTrue(host.demo.findViewById(id).performClick());
        // Without idling, work posted by the click would not yet have run when the assertions
        // look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backButtonPopsThePageStackDownToTheFirstPage() {
        ViewGroup pages = host.demo.findViewById(R.id.layout);
        TextView path = host.demo.findViewById(R.id.btn_back);
        assertEquals("首页", path.getText().toString());

        click(R.id.loadAD);
        assertEquals(2, pages.getChildCount());
        assertTrue(pages.getChildAt(1) instanceof ADViewDemo);
        assertEquals("首页 → 广告示例", path.getText().toString());

        click(R.id.btn_back);
        assertEquals(1, pages.getChildCount());
        assertEquals("首页", path.getText().toString());
        // A second back on the first page leaves one page: the first page is never popped.
        click(R.id.btn_back);
        assertEquals(1, pages.getChildCount());
        assertEquals("首页", path.getText().toString());
    }

    @Test
    public void sessionAndScreenButtonsOpenTheirScreens() {
        click(R.id.loginBtn);
        // getNextStartedActivity removes the intent it returns, so each following check sees the
        // next started activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        click(R.id.splashBtn);
        assertEquals(SplashActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        click(R.id.jumpCatBenefit);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(ApiConfig.benefitCatUrl, browser.getStringExtra("extra_url"));

        click(R.id.shareBtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.loginOutBtn);
        assertFalse(XNSDK.getInstance().isLogin());
        assertEquals("", XNSDK.getInstance().getUserId());
        assertEquals("", XNSDK.getInstance().getNickName());
    }
}

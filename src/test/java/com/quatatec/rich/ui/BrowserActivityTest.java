/*
 * Robolectric tests that start BrowserActivity from an intent carrying the page URL, a needTitle
 * flag and a title, then drive the WebView's shadow clients to check the title, in-app route links
 * and back navigation. open builds and sets up the activity, idles, and caches its WebView. The
 * other helpers read views from that same activity, so every test calls open first.
 */
package com.quatatec.rich.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser: BrowserActivity hosting BaseBrowserFragment on the URL its sender gives. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The shadow WebView only records what is loaded, so this address is never fetched. Besides
     * being the expected loaded URL, it is passed as a received title to check that a URL is never
     * shown as the title.
     */
    private static final String PAGE = "http://127.0.0.1:1/h5/bill-list.html";
    private ActivityController<BrowserActivity> browser;
    private WebView web;

    private void open(boolean needTitle, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("extra_url", PAGE).putExtra("needTitle", needTitle).putExtra("title", title);
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        MainScreen.idle(50);
        web = browser.get().findViewById(R.id.webView);
    }

    private View titleBar() {
        return browser.get().findViewById(R.id.titleBar);
    }

    private String title() {
        return ((TextView) browser.get().findViewById(R.id.tvCenterTitle)).getText().toString();
    }

    @Test
    public void showsThePageUnderItsTitle() {
        open(true, "账单");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, titleBar().getVisibility());
        assertEquals("账单", title());
        // The page's own title replaces it; a URL as title does not.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的账单");
        assertEquals("我的账单", title());
        // A received title equal to the loaded URL is ignored, so the title set one step earlier
        // stays.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, PAGE);
        assertEquals("我的账单", title());
    }

    @Test
    public void appRoutesInTheBrowserSwitchTitleLoadAndClose() {
        open(false, null);
        assertEquals(View.GONE, titleBar().getVisibility());
        String next = "http://127.0.0.1:1/h5/withdraw.html";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "fhm://com.quatatec.fenghongmao/jump?path=" + next + "&needTitle=true"));
        assertEquals(View.VISIBLE, titleBar().getVisibility());
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // The finish route is also consumed by the client, and it closes the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fhm://com.quatatec.fenghongmao/finish"));
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void backStepsBackInThePageThenCloses() {
        open(true, null);
        ShadowWebView shadow = shadowOf(web);
        // While the page can go back, the left button steps back in the page once and leaves the
        // activity open.
        shadow.setCanGoBack(true);
        browser.get().findViewById(R.id.btnLeft).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(browser.get().isFinishing());
        // Once the page has no history left, a system back press closes the activity.
        shadow.setCanGoBack(false);
        browser.get().onBackPressed();
        assertTrue(browser.get().isFinishing());
    }
}

/*
 * Tests the group tab, page 1 of the main screen, by calling its WebView's client and JavaScript
 * interface directly instead of running a page. setUp takes the shadow WebView and the client it
 * registered; route passes a URL to shouldOverrideUrlLoading, idles, and returns whether the view
 * consumed it. URLs under the app scheme and host open dialogs or activities, copy text or toggle
 * the loading layer, while other URLs return false. The bridge registered as native is checked for
 * the Base64 headers it hands out and the events it records in NiuDataAPI.
 */
package com.quatatec.rich.ui.mainView;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.UserContactSettingActivity;
import com.quatatec.statistic.NiuDataAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import rich.ApiConfig;
import rich.UserInfoCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group tab: the group web page and the app routes and `native` bridge its H5 calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BrowserViewTest {
    /**
     * Scheme and host that mark a URL as an app route; tests append a path and query to it.
     */
    private static final String APP = "fhm://com.quatatec.fenghongmao";
    private ActivityController<AppActivity> app;
    private BrowserView group;
    private ShadowWebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        app = MainScreen.open();
        group = MainScreen.page(app, 1);
        web = shadowOf(group.getWebView());
        client = web.getWebViewClient();
    }

    private boolean route(String url) {
        boolean consumed = client.shouldOverrideUrlLoading(group.getWebView(), url);
        // The 50 ms idle lets posted work such as toasts and dialogs run before assertions.
        MainScreen.idle(50);
        return consumed;
    }

    private Intent started() {
        // Removes the intent it returns, so each call sees only starts made since the previous
        // call, or null.
        return shadowOf(app.get()).getNextStartedActivity();
    }

    @Test
    public void loadsTheGroupPageAndHidesLoadingWhenItFinishes() {
        assertEquals(ApiConfig.newGroupUrl, web.getLastLoadedUrl());
        View loading = group.findViewById(R.id.ll_progress);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Finishing the page hides the loading layer shown since setUp.
        client.onPageFinished(group.getWebView(), ApiConfig.newGroupUrl);
        assertEquals(View.GONE, loading.getVisibility());
        // A failed load shows the error layer; a tap on it reloads the page.
        View error = group.findViewById(R.id.error_ly);
        // -2 matches WebViewClient.ERROR_HOST_LOOKUP, sent through the four-argument error
        // callback.
        client.onReceivedError(group.getWebView(), -2, "offline", ApiConfig.newGroupUrl);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Loading another URL first changes the last loaded URL, so seeing the group URL
        // afterwards proves the tap reloaded it.
        group.getWebView().loadUrl("about:blank");
        error.performClick();
        assertEquals(ApiConfig.newGroupUrl, web.getLastLoadedUrl());
    }

    @Test
    public void inviteRoutesOpenTheInviteDialog() {
        // invite/share opens an InviteDialog with its share row visible.
        assertTrue(route(APP + "/invite/share"));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof InviteDialog && share.isShowing());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_bottom_share_content).getVisibility());
        share.dismiss();
        // invite/facing opens a new dialog rather than reusing the dismissed one, with the share
        // row hidden and the close row shown.
        assertTrue(route(APP + "/invite/facing"));
        Dialog facing = ShadowDialog.getLatestDialog();
        assertTrue(facing != share && facing.isShowing());
        assertEquals(View.GONE, facing.findViewById(R.id.lay_bottom_share_content).getVisibility());
        assertEquals(View.VISIBLE, facing.findViewById(R.id.tv_bottom_close_content).getVisibility());
    }

    @Test
    public void pageRoutesOpenScreens() {
        String page = ApiConfig.serverUrl + "/h5/bill-list.html";
        // The path query holds a whole URL, passed on unchanged as extra_url along with the
        // needTitle flag.
        assertTrue(route(APP + "/jumpActivity?path=" + page + "&needTitle=true"));
        Intent browser = started();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(page, browser.getStringExtra("extra_url"));
        assertTrue(browser.getBooleanExtra("needTitle", false));

        assertTrue(route(APP + "/ContactSetting"));
        assertEquals(UserContactSettingActivity.class.getName(), started().getComponent().getClassName());

        assertTrue(route(APP + "/openMainActivity?index=2"));
        Intent main = started();
        // The route builds an intent that names no class, so resolving it through the package
        // manager shows it reaches AppActivity; newIntent then delivers it and page 2 is shown.
        assertEquals(AppActivity.class.getName(), main.resolveActivity(app.get().getPackageManager()).getClassName());
        app.newIntent(main);
        assertEquals(View.VISIBLE, MainScreen.<View>page(app, 2).getVisibility());
        // No index: nothing starts.
        assertTrue(route(APP + "/openMainActivity"));
        // Without index the route is still consumed, but no activity starts.
        assertEquals(null, started());
    }

    @Test
    public void copyAndLoadingRoutesAct() {
        // textContent is percent-encoded; the clipboard must receive the decoded text.
        assertTrue(route(APP + "/copyText?textContent=%E9%82%80%E8%AF%B7%E7%A0%81123"));
        ClipboardManager clip = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", MainScreen.toastText());

        View loading = group.findViewById(R.id.ll_progress);
        // Stop comes first because the loading layer is still visible from the initial load; start
        // then brings it back.
        assertTrue(route(APP + "/loadingStop"));
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(route(APP + "/loadingStart"));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void otherUrlsStayInThePage() {
        Dialog before = ShadowDialog.getLatestDialog();
        // A server page and the app host under another scheme both stay in the WebView: no dialog,
        // no started activity.
        assertFalse(route(ApiConfig.serverUrl + "/h5/other.html"));
        assertFalse(route("other://com.quatatec.fenghongmao/invite/share"));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(null, started());
    }

    @Test
    public void nativeBridgeTracksAndHandsTheRequestData() throws Exception {
        BrowserView.JsInterface bridge = (BrowserView.JsInterface) web.getJavascriptInterface("native");
        // getXnData returns Base64 of UTF-8 JSON request headers, whose customer-id must equal the
        // cached user id.
        JSONObject headers = new JSONObject(new String(Base64.decode(bridge.getXnData(), Base64.DEFAULT), "UTF-8"));
        assertEquals(UserInfoCache.getInstance().getUserId(), headers.getString("customer-id"));
        // Events are appended, so the one at index before is the event this call records.
        int before = NiuDataAPI.getEvents().size();
        bridge.statistics("{\"event_type\":\"click\",\"current_page_id\":\"group_page\",\"event_name\":\"组团\","
                + "\"event_code\":\"group_rule_click\",\"extra\":{\"from\":\"h5\"}}");
        NiuDataAPI.Event event = NiuDataAPI.getEvents().get(before);
        assertEquals("group_rule_click", event.code);
        JSONObject params = new JSONObject(event.params);
        assertEquals("h5", params.getString("from"));
        // Fields in extra end up in params, and game_id is present in params as well.
        assertTrue(params.has("game_id"));

        String view = "{\"event_type\":\"view_page\",\"page_view_flag\":\"%s\",\"current_page_id\":\"group_rank\","
                + "\"event_name\":\"B排行页\",\"event_code\":\"b_rank_view\",\"extra\":{}}";
        before = NiuDataAPI.getEvents().size();
        // For view_page events, page_view_flag 0 records a page_start and 1 records a page_end,
        // both keeping the event code.
        bridge.statistics(String.format(view, "0"));
        bridge.statistics(String.format(view, "1"));
        assertEquals(before + 2, NiuDataAPI.getEvents().size());
        NiuDataAPI.Event start = NiuDataAPI.getEvents().get(before);
        NiuDataAPI.Event end = NiuDataAPI.getEvents().get(before + 1);
        assertEquals("page_start b_rank_view", start.type + " " + start.code);
        assertEquals("page_end b_rank_view", end.type + " " + end.code);
    }
}

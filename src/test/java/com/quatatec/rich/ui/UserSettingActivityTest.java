/*
 * Each test logs in a new user, keeps that user's server token, and starts UserSettingActivity
 * through AppDriver. accountInfoCode asks the server directly whether the token still opens a
 * session, so a test can tell a real logout from a local one. Tests cover confirming logout,
 * cancelling the dialog right after confirming, the cancel button, and the agreement cards.
 */
package com.quatatec.rich.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quatatec.myapplication.AppDriver;
import com.quatatec.rich.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rich.ApiConfig;
import rich.StandIn;
import rich.UserInfoCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen of a logged-in user, opened as the user centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;
    private UserSettingActivity setting;
    private String token;

    @Before
    public void setUp() {
        StandIn.start();
        AppDriver.newProcess();
        UserInfoCache.getInstance().clear();
        // The token is kept to check the session on the server after logout.
        token = AppDriver.login("open-setting-" + System.nanoTime(), "设置喵").getToken();
        driver = new AppDriver();
        driver.follow = false;
        setting = (UserSettingActivity) driver.start(new Intent(app, UserSettingActivity.class));
    }

    /**
     * Posts an empty JSON body to account/info with the token header and returns the "code" field
     * of the JSON answer. A value of 200 means the server still accepts the token.
     */
    private static int accountInfoCode(String token) throws Exception {
        Request request = new Request.Builder().url(ApiConfig.gatewayUrl + "/account/info").header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "")).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("code").getAsInt();
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        assertEquals("设置喵", ((TextView) setting.findViewById(R.id.text_user_name)).getText().toString());
        String firstCode = UserInfoCache.getInstance().getInviteCode();
        setting.findViewById(R.id.button_logout).performClick();
        // Confirming starts the logout. The test then waits until some activity start is queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        driver.runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertFalse(UserInfoCache.getInstance().isLoggedIn());
        // After logout, the old token must no longer get code 200 from the server.
        assertNotEquals("the server ended the session", 200, accountInfoCode(token));
        // Another user's login in the same process shows that user's invite code.
        String otherCode = AppDriver.login("open-other-" + System.nanoTime(), "另一喵").getInvitation();
        assertNotEquals(firstCode, otherCode);
        assertEquals(otherCode, UserInfoCache.getInstance().getInviteCode());
    }

    @Test
    public void logoutDialogClosedBeforeTheAnswerStillLogsOut() {
        setting.findViewById(R.id.button_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_confirm).performClick();
        // The dialog is cancelled right after confirming, before the answer arrives. The logout
        // must still end in LoginActivity with the cache cleared.
        dialog.cancel();
        driver.runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInfoCache.getInstance().isLoggedIn());
    }

    @Test
    public void cancelledLogoutKeepsTheSession() throws Exception {
        setting.findViewById(R.id.button_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog only: the screen stays, the cache stays logged in, and the
        // token still gets 200.
        dialog.findViewById(R.id.button_cancel).performClick();
        driver.advance(500);

        assertFalse(dialog.isShowing());
        assertFalse(setting.isFinishing());
        assertTrue(UserInfoCache.getInstance().isLoggedIn());
        assertEquals(200, accountInfoCode(token));
    }

    @Test
    public void cardsOpenTheAgreementPages() {
        // The service and privacy cards open BrowserActivity with the agreement URL from
        // ApiConfig.
        setting.findViewById(R.id.layout_card_service).performClick();
        Intent service = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(ApiConfig.serviceProtocolUrl, service.getStringExtra("extra_url"));
        setting.findViewById(R.id.layout_card_privacy).performClick();
        assertEquals(ApiConfig.privacyProtocolUrl, shadowOf(app).getNextStartedActivity().getStringExtra("extra_url"));
    }
}

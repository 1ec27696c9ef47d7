/*
 * Cold-starts the app in a new AppDriver process with the user cache cleared and permissions
 * granted, then waits until the current activity is LoginActivity. Tests then tap login controls
 * or feed a WeChat auth response through the WeChat SDK. They read the intents the app starts from
 * the shadow application's queue. Covered are the typed test login, WeChat login with a fresh,
 * cancelled or already used code, the agreement links, and the guards on the WeChat button.
 */
package com.quatatec.rich.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.AppDriver;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import rich.ApiConfig;
import rich.StandIn;
import rich.UserInfoCache;
import rich.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen reached by a cold start without a saved login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;
    private LoginActivity login;

    @Before
    public void setUp() {
        StandIn.start();
        AppDriver.newProcess();
        // Without a cached login, the launch must land on LoginActivity.
        UserInfoCache.getInstance().clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver = new AppDriver();
        driver.launch();
        assertTrue(driver.runUntil(5000, () -> driver.current() instanceof LoginActivity));
        login = (LoginActivity) driver.current();
        driver.follow = false;
    }

    /**
     * peek leaves a queued start in place while waiting, and getNext then removes it, so each
     * start is read once.
     */
    private Intent waitForStart() {
        driver.runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The app opens the main screen by an action named after AppActivity. The package manager must
     * resolve that action to AppActivity. Login must finish and the user must be logged in.
     */
    private void assertOpensMain() {
        Intent next = waitForStart();
        assertEquals("com.quatatec.myapplication.AppActivity", next.getAction());
        assertEquals(AppActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(login.isFinishing());
        assertTrue(UserInfoCache.getInstance().isLoggedIn());
    }

    /** WeChat answers the auth request the way it does: through its SDK to WXEntryActivity. */
    private void weChatAnswers(int errCode, String code) {
        // The SDK send only queues an activity start in Robolectric. The intent is therefore taken
        // from the queue and started through the driver so WXEntryActivity really runs.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + ApiConfig.wechatAppId;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent delivery = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity().getName(), delivery.getComponent().getClassName());
        driver.start(delivery);
    }

    private static Class<?> WXEntryActivity() {
        return com.quatatec.fenghongmao.wxapi.WXEntryActivity.class;
    }

    @Test
    public void testLoginWithTypedOpenIdOpensMain() {
        // The test login dialog takes an openId, and its button container submits it. The result
        // is nickname "test" and that openId saved in UserPrefs.
        login.findViewById(R.id.tvTestLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOpenId)).setText("open-typed-1");
        dialog.findViewById(R.id.ly_action_btn_container).performClick();

        assertOpensMain();
        assertFalse(dialog.isShowing());
        assertEquals("test", UserInfoCache.getInstance().getNickName());
        assertEquals("open-typed-1", UserPrefs.getOpenId());
    }

    @Test
    public void weChatAuthCodeLogsInThroughTokenAndUserInfo() {
        // nanoTime makes the code unique per run, since a code that has already been exchanged is
        // refused, as the next test shows.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-" + System.nanoTime());
        assertOpensMain();
        String openId = UserPrefs.getOpenId();
        // The nickname is "微信用户" plus the openId's last four characters. For example, openId
        // "oAbc1234" gives "微信用户1234".
        assertTrue(openId, openId.startsWith("o"));
        assertEquals("微信用户" + openId.substring(openId.length() - 4), UserInfoCache.getInstance().getNickName());
    }

    @Test
    public void weChatCancelOrRefusedCodeStaysOnLogin() throws Exception {
        // Cancelling toasts "已取消登录" and hides the progress view.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        driver.advance(300);
        assertEquals("已取消登录", MainScreen.toastText());
        assertEquals(View.GONE, login.findViewById(R.id.ll_progress).getVisibility());

        // The test exchanges this code at the token endpoint first. When the app later sends the
        // same code, the server refuses it: the app toasts "登录失败，请重试" and stays logged out.
        String code = "wx-code-" + System.nanoTime();
        new OkHttpClient().newCall(new Request.Builder().url(ApiConfig.wechatApiUrl
                + "/oauth2/access_token?grant_type=authorization_code&code=" + code).build()).execute().close();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, code);
        driver.runUntil(3000, () -> "登录失败，请重试".equals(MainScreen.toastText()));
        assertEquals("a used code is refused", "登录失败，请重试", MainScreen.toastText());
        assertFalse(UserInfoCache.getInstance().isLoggedIn());
    }

    @Test
    public void agreementLinksOpenTheInAppBrowser() {
        // Both agreement links open BrowserActivity with their URL and needTitle true.
        login.findViewById(R.id.tvServerProtocol).performClick();
        Intent service = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(ApiConfig.serviceProtocolUrl, service.getStringExtra("extra_url"));
        assertTrue(service.getBooleanExtra("needTitle", false));

        login.findViewById(R.id.tvPrivateProtocol).performClick();
        assertEquals(ApiConfig.privacyProtocolUrl, shadowOf(app).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void weChatButtonNeedsTheAgreementAndWeChat() {
        // The first tap on llAccept clears the agreement, so the WeChat button only toasts a
        // request to agree.
        login.findViewById(R.id.llAccept).performClick();
        login.findViewById(R.id.llLogin).performClick();
        assertEquals("请先同意《服务协议》和《隐私条款》", MainScreen.toastText());

        // Once agreed again, the button checks for WeChat, toasts "未安装微信" and starts no activity.
        login.findViewById(R.id.llAccept).performClick();
        login.findViewById(R.id.llLogin).performClick();
        assertEquals("未安装微信", MainScreen.toastText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

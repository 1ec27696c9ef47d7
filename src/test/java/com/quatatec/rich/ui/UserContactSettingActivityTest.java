/*
 * Each test logs in a new user through AppDriver.login. fill starts the contact screen, types a
 * WeChat ID and a QQ number, resets toasts, taps save, and runs until the screen finishes or a
 * toast appears. Tests check the validation toasts, that a good pair lands in UserPrefs and comes
 * back from a later login, and that a save the server refuses leaves UserPrefs empty.
 */
package com.quatatec.rich.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.quatatec.myapplication.AppDriver;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.R;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.utils.toast.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rich.StandIn;
import rich.UserInfoCache;
import rich.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The contact form of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class UserContactSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;
    private String openId;

    @Before
    public void setUp() {
        StandIn.start();
        AppDriver.newProcess();
        UserInfoCache.getInstance().clear();
        // A nanoTime suffix gives each run a new account. savesAGoodPairToTheServer logs in again
        // with the same openId to read back what the server stored.
        openId = "open-contact-" + System.nanoTime();
        AppDriver.login(openId, "联系喵");
        driver = new AppDriver();
        driver.follow = false;
    }

    private UserContactSettingActivity fill(String wx, String qq) {
        UserContactSettingActivity contact = (UserContactSettingActivity) driver.start(new Intent(app, UserContactSettingActivity.class));
        ((EditText) contact.findViewById(R.id.et_wx)).setText(wx);
        ((EditText) contact.findViewById(R.id.et_qq)).setText(qq);
        // Without this reset, an earlier toast would end the wait at once and be read as this
        // save's answer.
        ShadowToast.reset();
        contact.findViewById(R.id.bt_save).performClick();
        driver.runUntil(1500, () -> contact.isFinishing() || MainScreen.toastText() != null);
        return contact;
    }

    @Test
    public void refusesABadWeChatIdOrQq() {
        // One value a rule of the WeChat ID: its first character, its length, its characters.
        for (String wx : new String[]{"1abcde", "ab_c", "ab c de"}) {
            assertFalse(wx, fill(wx, "123456").isFinishing());
            assertEquals("请输入正确的微信号", MainScreen.toastText());
        }
        // A valid WeChat ID with QQ "1234" is still refused. Since every save so far failed,
        // wxNumber is still the empty string.
        assertFalse(fill("a1_b-2", "1234").isFinishing());
        assertEquals("请输入正确的QQ号", MainScreen.toastText());
        assertEquals("", UserPrefs.getString("wxNumber"));
        // The one shared toast, shown four times, has its handler wrapped once.
        Object tn = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ToastUtils.class, "sToast"), "mTN");
        Object handler = ReflectionHelpers.getField(tn, "mHandler");
        assertFalse(ReflectionHelpers.getField(handler, "wrappedHandler") instanceof ToastUtils.HandlerWrapper);
    }

    @Test
    public void savesAGoodPairToTheServer() {
        UserContactSettingActivity contact = fill("a1_b-2", "123456");
        assertTrue(contact.isFinishing());
        assertEquals("保存成功", MainScreen.toastText());
        assertEquals("a1_b-2", UserPrefs.getString("wxNumber"));
        assertEquals("123456", UserPrefs.getString("qqNumber"));

        // Logging in again returns the server's copy of the user, which now holds both numbers.
        LoginUserInfo again = AppDriver.login(openId, "联系喵");
        assertEquals("the server keeps them", "a1_b-2", again.getWechatNum());
        assertEquals("123456", again.getQqNum());
    }

    @Test
    public void aSaveTheServerRefusesChangesNothing() {
        // Replacing the stored token makes the server refuse the save: the screen stays open and
        // UserPrefs keeps wxNumber empty.
        UserPrefs.saveString("user_token", "expired");
        UserContactSettingActivity contact = fill("a1_b-2", "123456");
        assertFalse(contact.isFinishing());
        assertEquals("", UserPrefs.getString("wxNumber"));
    }
}

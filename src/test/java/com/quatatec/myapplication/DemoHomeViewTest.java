package com.quatatec.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.adPostion.BannerAd;
import com.quatatec.rich.adPostion.InsertAd;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;
import com.quatatec.rich.http.bean.InComeInfo;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.http.bean.TopCatMergeBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import rich.ApiConfig;
import rich.GameState;
import rich.StandIn;
import rich.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK demo screen placed in an activity the way a host game places its view (attachCocosView),
 * its buttons run against the stand-in server and the ad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHomeViewTest {

    /** A host game's activity whose game view is the demo screen. */
    public static class Host extends AppCompatActivity {
        DemoHomeView demo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            demo = new DemoHomeView(this);
            XNSDK.getInstance().attachCocosView(this, demo);
        }
    }

    private String openId;
    private Host host;

    @Before
    public void setUp() {
        StandIn.start();
        ReflectionHelpers.setField(XNSDK.getInstance(), "mMainView", null);
        XNSDK.getInstance().loginOut();
        openId = "demo-" + UUID.randomUUID();
        login();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        StandIn.idleUntil(() -> "3,8,16,24,32,38".equals(GameState.getInstance().getLevelAmount()));
    }

    private void login() {
        LoginUserInfo user = call(cb -> UserApi.login("1", openId, "喵友", "", cb));
        assertEquals(user.getUserId(), XNSDK.getInstance().getUserId());
    }

    private static <T> T call(Consumer<HttpCallback<T>> request) {
        final List<Object> answer = new ArrayList<>();
        request.accept(new HttpCallback<T>() {
            @Override
            public void onSuccess(int code, T data) {
                answer.add(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                answer.add(new AssertionError(code + " " + msg));
            }
        });
        StandIn.idleUntil(() -> !answer.isEmpty());
        if (answer.get(0) instanceof AssertionError) {
            throw (AssertionError) answer.get(0);
        }
        @SuppressWarnings("unchecked") T data = (T) answer.get(0);
        return data;
    }

    private TextView click(int id) {
        View view = host.demo.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return view instanceof TextView ? (TextView) view : null;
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
        click(R.id.btn_back);
        assertEquals(1, pages.getChildCount());
        assertEquals("首页", path.getText().toString());
    }

    @Test
    public void adPanelButtonsLoadTheirSlotsFromTheAdStandIn() {
        click(R.id.loadAD);
        ADViewDemo panel = (ADViewDemo) ((ViewGroup) host.demo.findViewById(R.id.layout)).getChildAt(1);
        ViewGroup adContainer = panel.findViewById(R.id.ad_container);
        int[] buttons = {R.id.loadVideoBtn, R.id.loadVideo2Btn, R.id.loadVideo3Btn, R.id.loadVideo4Btn, R.id.loadVideo5Btn,
                R.id.loadBannerBtn, R.id.loadBanner2Btn, R.id.loadBanner3Btn, R.id.loadBanner4Btn, R.id.loadBanner5Btn,
                R.id.loadBanner6Btn, R.id.loadFeed1Btn, R.id.loadFeed2Btn, R.id.loadFeed3Btn, R.id.loadFeed4Btn,
                R.id.loadFeed5Btn, R.id.loadFeed6Btn, R.id.loadInsert1Btn};
        String[] shown = {"reward video shown " + RewardVideoAd.REWARD_VIDEO_POS_SPEED,
                "reward video shown " + RewardVideoAd.REWARD_VIDEO_POS_GOLD_SHORTAGE,
                "reward video shown " + RewardVideoAd.REWARD_VIDEO_POS_FREE_TREASURE_CHEST,
                "reward video shown " + RewardVideoAd.REWARD_VIDEO_POS_TURNTABLE,
                "reward video shown " + RewardVideoAd.REWARD_VIDEO_POS_OFFLINE,
                "ad shown " + BannerAd.BANNER_AD_POSITION_COUNTDOWN, "ad shown " + BannerAd.BANNER_AD_POSITION_GOLD_SHORTAGE,
                "ad shown " + BannerAd.BANNER_AD_POSITION_COMPOSITE, "ad shown " + BannerAd.BANNER_AD_POSITION_SPEED,
                "ad shown " + BannerAd.BANNER_AD_POSITION_LEVEL, "ad shown " + BannerAd.BANNER_AD_POSITION_OFFLINE,
                "ad shown " + NativeTemplateAd.COUNT_DOWN, "ad shown " + NativeTemplateAd.GOLD_SHORTAGE,
                "ad shown " + NativeTemplateAd.SPEED_WINDOW, "ad shown " + NativeTemplateAd.FREE_BOX,
                "ad shown " + NativeTemplateAd.UPDATE_WINDOW, "ad shown " + NativeTemplateAd.GOLD_OFFLINE,
                "ad shown " + InsertAd.BUBBLE_READ_PACKAGE};
        for (int i = 0; i < buttons.length; i++) {
            ShadowLog.clear();
            panel.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> logged = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdkHelper")) {
                logged.add(item.msg);
            }
            assertTrue(logged + " lacks " + shown[i], logged.contains(shown[i]));
            if (i >= 5) {
                assertEquals(1, adContainer.getChildCount());
            }
        }
    }

    @Test
    public void serverButtonsReachTheStandInServer() {
        click(R.id.packReceive1);
        click(R.id.packReceive2);
        click(R.id.packReceive3);
        click(R.id.packReceiveLove);
        click(R.id.packReceiveDragon);
        click(R.id.compoundBtn);
        click(R.id.compound1Btn);
        click(R.id.compound2Btn);
        click(R.id.withdrawBtn);
        click(R.id.acceptInviteBtn);
        click(R.id.rpConfigBtn);
        click(R.id.gameInfoReport);
        // Five red packets: the three level packs, the love and the red dragon pack.
        for (int i = 0; i < 100; i++) {
            InComeInfo income = call(UserApi::getIncomeInfo);
            if (income.getTotalRedCat() == 5) {
                break;
            }
            assertTrue("red packets received: " + income.getTotalRedCat(), i < 99);
        }
        // compoundBtn was the user's first top-cat merge.
        TopCatMergeBean top = call(cb -> XNSDK.getInstance().mergeTopCat(cb));
        assertEquals(2, top.getMergeType());

        // The reported game info comes back with the next login and the demo reads it.
        login();
        assertEquals("{\"noviceGuide\":\"1\",\"popRate\":\"100\",\"icon\":\"http://cdn.example/header/1569396063142.jpg\","
                + "\"iOSTriggerUrl\":\"www.baidu.com\",\"qqNum\":\"100000000\"}", click(R.id.gameInfoGet).getText().toString());
        assertEquals("3,8,16,24,32,38", click(R.id.redConfig).getText().toString());
        float density = host.getResources().getDisplayMetrics().density;
        assertEquals(String.valueOf((int) (48 * density)), click(R.id.bottomBarHeight).getText().toString());
        assertEquals(String.valueOf(GameState.getInstance().getLastReceiveTime()), click(R.id.gameOfflineTime).getText().toString());
        assertEquals(String.valueOf(GameState.getInstance().getCurrentTime()), click(R.id.gameCurrentTime).getText().toString());
    }

    @Test
    public void sessionAndScreenButtonsOpenTheirScreens() {
        click(R.id.loginBtn);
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

/*
 * Calls XNSDK's public methods against the StandIn server and checks the answers, the analytics
 * events and the ad callbacks. Answer keeps the single result a call reports; await runs
 * StandIn.idleUntil until either callback has fired, and ok also asserts that no failure came.
 * setUp starts the server, clears the SDK's main view and activity by reflection and logs out, so
 * every test begins logged out. login logs out first and then logs a new random open id in, so a
 * second call replaces the first user.
 */
package com.quatatec.rich;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.quatatec.rich.adPostion.RewardVideoAd;
import com.quatatec.rich.adPostion.SplashAd;
import com.quatatec.rich.http.bean.LevelPackage;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.http.bean.LoveCatMergeBean;
import com.quatatec.rich.http.bean.LuckCatMergeBean;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.http.bean.TopCatMergeBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.statistic.NiuDataAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rich.StandIn;
import rich.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XNSDK's public calls against the stand-in server, the ad stand-in and the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XNSDKTest {

    /** A host game's activity: its game view goes into the SDK's main view. */
    public static class Host extends AppCompatActivity {
        /**
         * The host game's view, handed to attachCocosView in onCreate.
         */
        FrameLayout game;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, which needs an AppCompat theme.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            game = new FrameLayout(this);
            XNSDK.getInstance().attachCocosView(this, game);
        }
    }

    /** The one answer a call gets: "ok" + data, or "code msg". */
    static class Answer<T> implements HttpCallback<T> {
        /**
         * done is set by either callback; failure holds the code and message joined by a space,
         * for example "-1 REJECT".
         */
        T data;
        String failure;
        boolean done;

        @Override
        public void onSuccess(int code, T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            failure = code + " " + msg;
            done = true;
        }

        /**
         * Returns this so the result can be read in the same expression.
         */
        Answer<T> await() {
            StandIn.idleUntil(() -> done);
            return this;
        }

        T ok() {
            // assertEquals with null prints the failure text when a call failed.
            assertEquals(null, await().failure);
            return data;
        }
    }

    private final XNSDK sdk = XNSDK.getInstance();
    private String server;

    @Before
    public void setUp() {
        // The server's base URL, also used to build the avatar address in login.
        server = StandIn.start().getUrl();
        ReflectionHelpers.setField(sdk, "mMainView", null);
        ReflectionHelpers.setField(sdk, "mActivity", null);
        sdk.loginOut();
    }

    private LoginUserInfo login(String nickName) {
        sdk.loginOut();
        Answer<LoginUserInfo> answer = new Answer<>();
        UserApi.login("1", "open-" + UUID.randomUUID(), nickName, server + "/img/" + nickName + ".png", answer);
        return answer.ok();
    }

    @Test
    public void withdrawAndInvitationPassTheRiskCheckOnlyForALoggedInUser() {
        Answer<String> anonymous = new Answer<>();
        // Before any login a withdrawal is rejected.
        sdk.withdraw("22", "13000000000", anonymous);
        assertEquals("-1 REJECT", anonymous.await().failure);

        // Two logins; the second user accepts the first one's invitation code.
        LoginUserInfo inviter = login("邀请人");
        LoginUserInfo user = login("新人");
        assertTrue(sdk.isLogin());
        assertEquals(user.getUserId(), sdk.getUserId());
        assertEquals("新人", sdk.getNickName());
        assertEquals(server + "/img/新人.png", sdk.getAvatar());

        Answer<String> accepted = new Answer<>();
        sdk.acceptInvitation(inviter.getInvitation(), accepted);
        assertEquals("", accepted.ok());
        Answer<String> again = new Answer<>();
        // A second acceptance of the same invitation is rejected.
        sdk.acceptInvitation(inviter.getInvitation(), again);
        assertEquals("-1 REJECT", again.await().failure);
        Answer<String> withdrawn = new Answer<>();
        sdk.withdraw("22", "13000000000", withdrawn);
        assertEquals("", withdrawn.ok());

        // After logout the user id is empty and withdrawals are rejected again.
        sdk.loginOut();
        assertFalse(sdk.isLogin());
        assertEquals("", sdk.getUserId());
        Answer<String> loggedOut = new Answer<>();
        sdk.withdraw("22", "13000000000", loggedOut);
        assertEquals("-1 REJECT", loggedOut.await().failure);
    }

    @Test
    public void redPacketsAndMergesComeFromTheServerAndFeedTheIncomeGetters() {
        login("玩家");
        Answer<RedPaketBean> level = new Answer<>();
        // The level-8 packet pays 0.58; claiming it a second time fails with code 400.
        sdk.receiveLevelPack("8", level);
        assertEquals(0.58, level.ok().getReceiveAmount(), 1e-9);
        Answer<RedPaketBean> twice = new Answer<>();
        sdk.receiveLevelPack("8", twice);
        assertEquals("400 该等级红包已领取", twice.await().failure);

        Answer<LoveCatMergeBean> love = new Answer<>();
        sdk.mergeLove("10", "0.4", love);
        LoveCatMergeBean merged = love.ok();
        Answer<RedPaketBean> lovePack = new Answer<>();
        // The love packet pays the amount the merge answer announced.
        sdk.receiveLovePack(merged.getLoveCode(), lovePack);
        assertEquals(merged.getAmount(), lovePack.ok().getReceiveAmount(), 1e-9);
        Answer<RedPaketBean> dragon = new Answer<>();
        sdk.receiveRedDragonPack("e25abf6189be41e5127513b929d61640", dragon);
        assertEquals(0.3, dragon.ok().getReceiveAmount(), 1e-9);

        Answer<TopCatMergeBean> top = new Answer<>();
        sdk.mergeTopCat(top);
        assertNotNull(top.ok().getCatCode());
        Answer<LuckCatMergeBean> lucky = new Answer<>();
        // The lucky merge must return a code.
        sdk.mergeLucky("1", "福", "13000000000", "2", "0", lucky);
        assertNotNull(lucky.ok().getLuckyCode());
        Answer<LevelPackage> config = new Answer<>();
        sdk.geLevelPackageConfig(config);
        // The level package config lists the packet levels; 8 is among them.
        assertEquals("3,8,16,24,32,38", config.ok().getLevelAmount());
        assertTrue(config.data.getRedPacketLevelList().contains("8"));

        // Results land in GameState later, so they are read through the getters in the wait below.
        sdk.getTotalConfig();
        // Other tests' answers may still be in GameState: wait for this user's. The love and
        // red-dragon packets count against the day's 20 videos.
        double total = 0.58 + merged.getAmount() + 0.3;
        // Waits for three packets, 20 − 2 = 18 remaining videos, a balance within 0.01 of the
        // total and the config string.
        StandIn.idleUntil(() -> sdk.getTotalRedCat() == 3 && sdk.getAdAvailableCount() == 18
                && sdk.getWalletBalance() != null && Math.abs(Double.parseDouble(sdk.getWalletBalance()) - total) < 0.01
                && "3,8,16,24,32,38".equals(sdk.getLevelRedPackConfig()));
        assertEquals(total, sdk.getDayIncome(), 1e-4);
    }

    @Test
    public void aTabSwitchRecordsItsAnalyticsEvents() {
        // Building the host attaches its game view to the SDK, and the SDK then reports this host
        // as its activity.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The event list keeps growing across tests; before marks where this test's events start.
        int before = NiuDataAPI.getEvents().size();
        sdk.swithIndex(1);
        List<NiuDataAPI.Event> events = NiuDataAPI.getEvents().subList(before, NiuDataAPI.getEvents().size());
        List<String> seen = new ArrayList<>();
        for (NiuDataAPI.Event e : events) {
            seen.add(e.type + " " + e.code + " " + e.name);
        }
        // A tab switch logs three events in order: the end of the home page, the click on the tab,
        // and the start of the group page.
        assertEquals("[page_end home_page_view_page 首页页面浏览, click group_click 底部导航栏组团入口点击, "
                + "page_start group_page_view_page 组团页面浏览]", seen.toString());
        // The click carries the page it leads to and the page end carries the page left; the
        // params text is the failure message.
        assertTrue(events.get(1).params, events.get(1).params.contains("\"current_page_id\":\"group_page\""));
        assertTrue(events.get(0).params, events.get(0).params.contains("\"current_page_id\":\"home_page\""));
        assertEquals(host, sdk.getActivity());
    }

    @Test
    public void customAnalyticsCarryTheirParams() throws Exception {
        int before = NiuDataAPI.getEvents().size();
        // The event keeps the caller's cat_level and gains the page id and event type fields.
        sdk.trickNiuCustom("home_page", "successful_recovery", "回收成功", new JSONObject().put("cat_level", "7"));
        NiuDataAPI.Event e = NiuDataAPI.getEvents().get(before);
        assertEquals("custom successful_recovery 回收成功", e.type + " " + e.code + " " + e.name);
        JSONObject params = new JSONObject(e.params);
        assertEquals("7", params.getString("cat_level"));
        assertEquals("home_page", params.getString("current_page_id"));
        assertEquals("custom", params.getString("event_type"));
    }

    /** Records the ad events in order. */
    static class AdEvents extends AbsAdCallBack {
        /**
         * Events in the order the callbacks fired.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onAdShow(AdInfo adInfo) {
            seen.add("show " + adInfo.getAdPositionId());
        }

        @Override
        public void onVideoRewardEvent(AdInfo adInfo) {
            seen.add("reward");
        }

        @Override
        public void onAdClose(AdInfo adInfo) {
            seen.add("close");
        }
    }

    @Test
    public void adLoadersReachTheAdStandInAndTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdEvents video = new AdEvents();
        // One reward video and one cold splash are loaded against the same host.
        sdk.loadMidasRewardVideo(activity, RewardVideoAd.REWARD_VIDEO_AUTO_MERGE, video);
        AdEvents splash = new AdEvents();
        sdk.loadMidasSplashAdCold(activity, container, splash);
        // Running posted tasks puts the splash view into the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        // After 2 s both ads have finished: the video reported show, reward and close, and the
        // splash reported show and close and removed its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[show " + RewardVideoAd.REWARD_VIDEO_AUTO_MERGE + ", reward, close]", video.seen.toString());
        assertEquals("[show " + SplashAd.SPLASH_AD_COLD + ", close]", splash.seen.toString());
        assertEquals(0, container.getChildCount());
    }
}

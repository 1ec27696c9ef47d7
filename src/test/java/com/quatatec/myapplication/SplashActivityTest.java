package com.quatatec.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quatatec.myapplication.game.gamedata.GameInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.GameInfoResult;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.ui.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import rich.AdSdkHelper;
import rich.ApiConfig;
import rich.GameDataManager;
import rich.GameState;
import rich.StandIn;
import rich.UserInfoCache;
import rich.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cold and hot start, from the launcher activity as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIn.start();
        AppDriver.newProcess();
        UserInfoCache.getInstance().clear();
        // Granted up front so permission checks pass and do not halt the startup flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // SPLASH_SHOW_MS is static, so the value one test lengthens is put back to 1500 ms for the
        // next.
        AdSdkHelper.SPLASH_SHOW_MS = 1500;
    }

    private boolean on(Class<? extends Activity> type) {
        return type.isInstance(driver.current());
    }

    private Intent nextStarted() {
        // peekNextStartedActivity leaves the intent queued, so a test can read the same intent
        // twice, as the saved-login test does.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Logs in as a user would have in an earlier run, then starts a new process. */
    private String savedLogin(String openId) {
        // The old token is kept so the test can show a new session was made; newProcess then drops
        // cached state as a restart would.
        String token = AppDriver.login(openId, "老玩家").getToken();
        AppDriver.newProcess();
        return token;
    }

    @Test
    public void coldStartWithoutLoginRunsStartupRequestsAndEndsOnLogin() throws Exception {
        // Someone opened an invite link on this device before installing.
        new OkHttpClient().newCall(new Request.Builder()
                .url(ApiConfig.serverUrl + "/h5/invite.html?userId=777&position=poster").build()).execute().close();
        // Emptied first, so the assertions below can pass only if the startup requests filled
        // these values in again.
        GameState.getInstance().setLevelAmount(null);
        GameState.getInstance().setPartnerAverageAmount(null);
        GameState.getInstance().setLimitCount(0);
        // An earlier day's count of watched videos; the server's new day starts at 0.
        GameState.getInstance().setCurrentCount(5);

        driver.launch();
        assertTrue(on(SplashActivity.class));
        assertEquals("adpos_3209706301", AdSdkHelper.lastSlotId);
        // The second wait gives the remaining startup answers time to land; its own result is not
        // asserted, the checks below are.
        assertTrue(driver.runUntil(3000, () -> on(LoginActivity.class)));
        driver.runUntil(3000, () -> !UserPrefs.getString("invitationCode").isEmpty() && GameState.getInstance().getPartnerAverageAmount() != null);

        assertEquals("3,8,16,24,32,38", GameState.getInstance().getLevelAmount());
        assertNotNull("partner average income", GameState.getInstance().getPartnerAverageAmount());
        assertEquals(20, GameState.getInstance().getLimitCount());
        assertEquals(0, GameState.getInstance().getCurrentCount());
        assertEquals("level skips a day", 3, GameState.getInstance().getJumpLevelLimit());
        assertEquals("777", UserPrefs.getString("invitationCode"));
        assertEquals("poster", UserPrefs.getString("invitationPosition"));
    }

    @Test
    public void splashWaitsForTheAdThenFallsBackAfterTenSeconds() {
        // With a 60 s ad, only the 10 s fallback can end the splash: after 9800 ms it still shows,
        // and within 500 ms more the login screen is on top.
        AdSdkHelper.SPLASH_SHOW_MS = 60000;
        driver.launch();
        driver.advance(9800);
        assertTrue("the ad still shows", on(SplashActivity.class));
        assertTrue(driver.runUntil(500, () -> on(LoginActivity.class)));
    }

    @Test
    public void coldStartWithSavedLoginLogsInAgainAndOpensMain() {
        String oldToken = savedLogin("open-saved-" + System.nanoTime());
        driver.launch();
        // With follow off, the started AppActivity stays queued, so nextStarted can read it and
        // the splash is left finished with nothing above it.
        driver.follow = false;
        assertTrue(driver.runUntil(5000, () -> nextStarted() != null));

        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull("the splash closed", driver.current());
        assertNotEquals("a new session", oldToken, UserPrefs.getUserToken());
        assertEquals("老玩家", UserInfoCache.getInstance().getNickName());
    }

    @Test
    public void savedLoginRefusedByServerClearsSessionAndEndsOnLogin() {
        UserPrefs.saveString("user_id", "100");
        driver.launch();
        assertTrue(driver.runUntil(5000, () -> on(LoginActivity.class)));
        assertFalse(UserInfoCache.getInstance().isLoggedIn());
    }

    @Test
    public void savedLoginLoadsTheServersGameWhenTheLocalSaveIsNotJson() {
        savedLogin("open-corrupt-" + System.nanoTime());
        boolean[] uploaded = {false};
        // Puts a game with 4321 gold on the server first, so the reload can be recognised by that
        // value.
        XNSDK.getInstance().gameInfoReport("{\"_gold\":4321,\"_carports\":[],\"_syncVersion\":1}", new HttpCallback<GameInfoResult>() {
            @Override
            public void onSuccess(int code, GameInfoResult data) {
                uploaded[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        StandIn.idleUntil(() -> uploaded[0]);
        // The local save is made unreadable, so the launch has to fetch the server's copy.
        UserPrefs.saveString("GAME_INFO_SERIALIZATION", "not json");
        GameInfoBean before = GameDataManager.getInstance().getGameInfo();
        driver.launch();
        // Compares by identity: a different GameInfoBean object shows the game data was loaded
        // anew.
        assertTrue(driver.runUntil(5000, () -> GameDataManager.getInstance().getGameInfo() != before));
        assertEquals(4321, GameDataManager.getInstance().getGold(), 0);
    }

    @Test
    public void savedLoginAnsweredWithoutAUserAfterTheTimeoutEndsOnLogin() throws Exception {
        UserPrefs.saveString("user_id", "100");
        // A server that holds its login answer back, then answers success with no user.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below for the server URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().endsWith("/login")) {
                    // Only login requests wait on the latch; every other request is answered at
                    // once.
                    answer.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Every answer is code 200 with null data, a success carrying no user.
            byte[] body = "{\"code\":200,\"message\":\"\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached thread pool keeps a blocked login request from holding up the other requests.
        empty.setExecutor(Executors.newCachedThreadPool());
        empty.start();
        // The system property points ApiConfig at this server and applyEnvironment takes it up.
        System.setProperty(ApiConfig.SERVER_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort());
        ApiConfig.applyEnvironment(ApiConfig.online);
        try {
            driver.launch();
            // After 10.5 s the ad is closed and the 10 s timeout is past, yet the splash stays
            // because login is unanswered.
            driver.advance(10_500);
            assertTrue("ad closed and timeout passed", on(SplashActivity.class));
            answer.countDown();
            assertTrue(driver.runUntil(3000, () -> on(LoginActivity.class)));
        } finally {
            answer.countDown();
            empty.stop(0);
            StandIn.start();
        }
    }

    /** Puts the app in the background for ms with the login screen on top, then brings it back. */
    private void backgroundFor(long ms) {
        // The login screen is pushed so that it, not the splash, is what goes to the background
        // and comes back.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        driver.controller().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.controller().restart().resume();
    }

    @Test
    public void backAfterTheThresholdShowsTheHotSplashAndReturns() {
        // One second past the threshold, so a hot splash is expected.
        backgroundFor(ApiConfig.hotStartIntervalMs + 1000);
        Intent hot = nextStarted();
        assertEquals("com.quatatec.myapplication.SplashActivity", hot.getAction());
        assertTrue(hot.getBooleanExtra("hot", false));

        assertTrue(driver.runUntil(500, () -> on(SplashActivity.class)));
        assertEquals("adpos_4889159401", AdSdkHelper.lastSlotId);
        assertTrue(driver.runUntil(3000, () -> on(LoginActivity.class)));
        // Only starts are recorded, so ending on LoginActivity with this trail shows the splash
        // finished and the login screen underneath came back.
        assertEquals("LoginActivity -> SplashActivity", driver.trail.toString());
    }

    @Test
    public void backBeforeTheThresholdStartsNoSplash() {
        // One second short of the threshold, so no splash intent may be queued.
        backgroundFor(ApiConfig.hotStartIntervalMs - 1000);
        assertNull(nextStarted());
    }
}

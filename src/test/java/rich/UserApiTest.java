/*
 * Runs the login and gateway calls under Robolectric against a local GameServer that StandIn
 * starts before each test. It checks what a login stores in UserInfoCache and UserPrefs, and it
 * checks that both a server error and a refused connection reach onFailure with the right code.
 * Each asynchronous call gets its own Answer callback. The test calls await() on that Answer,
 * which passes its done flag to StandIn.idleUntil, before it reads any result.
 */
package rich;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.listener.HttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.UUID;

import rich.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private GameServer server;

    /** Records the one answer a call gets. */
    static class Answer<T> implements HttpCallback<T> {
        /**
         * done is set by either callback, but ok is set only by onSuccess, so ok stays false after
         * a failure; msg stays null on success.
         */
        boolean done, ok;
        int code;
        T data;
        String msg;

        @Override
        public void onSuccess(int code, T data) {
            this.done = this.ok = true;
            this.code = code;
            this.data = data;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.done = true;
            this.code = code;
            this.msg = msg;
        }

        /**
         * Returns this so a test can write answer.await().ok in one expression.
         */
        Answer<T> await() {
            StandIn.idleUntil(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() {
        server = StandIn.start();
        // Clears the shared cache so that one test's login does not carry into the next test's
        // assertions.
        UserInfoCache.getInstance().clear();
    }

    private LoginUserInfo login(String openId) {
        Answer<LoginUserInfo> answer = new Answer<>();
        UserApi.login("1", openId, "喵友", server.getUrl() + "/img/me.png", answer);
        // On failure, the server's msg becomes the assertion message.
        assertTrue(answer.await().msg, answer.ok);
        return answer.data;
    }

    private static String openId() {
        // A random openId per call keeps tests on the same server from sharing a user.
        return "open-" + UUID.randomUUID();
    }

    @Test
    public void loginSavesSessionAndReturnsLastUploadedGameInfo() {
        String openId = openId();
        LoginUserInfo first = login(openId);
        assertTrue(UserInfoCache.getInstance().isLoggedIn());
        assertEquals(first.getUserId(), UserInfoCache.getInstance().getUserId());
        assertEquals(first.getToken(), UserPrefs.getUserToken());
        assertEquals(openId, UserPrefs.getOpenId());
        assertEquals("0", UserPrefs.getNewUser());
        assertTrue(UserPrefs.isUserTypeOne());

        Answer<com.quatatec.rich.http.bean.GameInfoResult> upload = new Answer<>();
        XNSDK.getInstance().gameInfoReport("{\"maxLevel\":12}", upload);
        assertTrue(upload.await().ok);

        // A second login with the same openId must keep the user id, issue a new token and return
        // the game info uploaded in between.
        LoginUserInfo again = login(openId);
        assertEquals(first.getUserId(), again.getUserId());
        assertEquals("1", again.getIsLogin());
        assertEquals("{\"maxLevel\":12}", again.getGameInfo());
        assertNotEquals(first.getToken(), again.getToken());
        assertEquals(again.getToken(), UserPrefs.getUserToken());
    }

    @Test
    public void serverErrorsAndUnreachableServerReachOnFailure() throws Exception {
        Answer<Void> loggedOut = new Answer<>();
        // No login has happened since setUp, so the expected 401 must arrive through onFailure
        // with that code.
        HttpClient.getInstance().getFromGateway("/user/walking-user/logout", "", Void.class, loggedOut);
        assertEquals(401, loggedOut.await().code);

        int closedPort;
        // Binding port 0 gets a free port from the OS; closing the socket right away leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The logout call has already finished, so pointing the static gateway URL at the closed
        // port affects only the watchAd call.
        ApiConfig.gatewayUrl = "http://127.0.0.1:" + closedPort + "/gateway";
        Answer<com.quatatec.rich.http.bean.WatchAdBean> unreachable = new Answer<>();
        UserApi.watchAd(1, unreachable);
        assertEquals(HttpClient.CODE_NETWORK_ERROR, unreachable.await().code);
        assertTrue(!unreachable.ok);
    }
}

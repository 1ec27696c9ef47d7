package rich;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.AcademyConfig;
import com.quatatec.rich.http.bean.CircleBean;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.http.bean.UpdateInfoBean;
import com.quatatec.rich.http.bean.UserAccountBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.wx.WxTokenInfo;
import com.quatatec.rich.utils.wx.WxUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rich.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private GameServer server;

    /** Records the one answer a call gets. */
    static class Answer<T> implements HttpCallback<T> {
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

        Answer<T> await() {
            StandIn.idleUntil(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() {
        server = StandIn.start();
        UserInfoCache.getInstance().clear();
    }

    private LoginUserInfo login(String openId) {
        Answer<LoginUserInfo> answer = new Answer<>();
        UserApi.login("1", openId, "喵友", server.getUrl() + "/img/me.png", answer);
        assertTrue(answer.await().msg, answer.ok);
        return answer.data;
    }

    private static String openId() {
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

        LoginUserInfo again = login(openId);
        assertEquals(first.getUserId(), again.getUserId());
        assertEquals("1", again.getIsLogin());
        assertEquals("{\"maxLevel\":12}", again.getGameInfo());
        assertNotEquals(first.getToken(), again.getToken());
        assertEquals(again.getToken(), UserPrefs.getUserToken());
    }

    @Test
    public void rawAndTypedCallbacksGetTheirBeans() {
        login(openId());
        final Object[] raw = new Object[1];
        UserApi.receiveRedPacket("1", "", "8", new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                raw[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                raw[0] = msg;
            }
        });
        StandIn.idleUntil(() -> raw[0] != null);
        double amount = ((RedPaketBean) raw[0]).getReceiveAmount();
        assertTrue(amount > 0);

        final UserAccountBean[] account = new UserAccountBean[1];
        HttpClient.getInstance().postToGateway("/account/info", "", new HttpCallback<UserAccountBean>() {
            @Override
            public void onSuccess(int code, UserAccountBean data) {
                account[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        StandIn.idleUntil(() -> account[0] != null);
        assertEquals(String.format(java.util.Locale.US, "%.2f", amount), account[0].getWalletBalance());
        assertEquals(account[0].getWalletBalance(), account[0].getTodayIncome());

        Answer<List<AcademyConfig>> config = new Answer<>();
        UserApi.queryAcademyConfig(config);
        assertEquals(4, config.await().data.size());
        assertTrue(config.data.get(0).getH5Url().startsWith(server.getUrl()));
        Answer<List<CircleBean>> lastPage = new Answer<>();
        UserApi.queryCircleList(UserPrefs.getUserId(), "2", "20", lastPage);
        assertEquals(5, lastPage.await().data.size());
        assertTrue(lastPage.data.get(0).getCreateTime() > 0);
    }

    @Test
    public void wechatCodeGivesTokenThenUserInfoOnce() {
        Answer<WxTokenInfo> token = new Answer<>();
        UserApi.getWxToken("code-" + UUID.randomUUID(), token);
        assertTrue(token.await().ok);
        Answer<WxUserInfo> user = new Answer<>();
        UserApi.getWxUserInfo(token.data.getOpenid(), token.data.getAccess_token(), user);
        assertTrue(user.await().ok);
        assertTrue(user.data.getNickName().startsWith("微信用户"));
        assertTrue(user.data.getHeadimgurl().startsWith(server.getUrl()));

        Answer<WxUserInfo> wrongOpenId = new Answer<>();
        UserApi.getWxUserInfo("someone-else", token.data.getAccess_token(), wrongOpenId);
        assertEquals(40001, wrongOpenId.await().code);
        assertTrue(!wrongOpenId.ok);
    }

    @Test
    public void serverErrorsAndUnreachableServerReachOnFailure() throws Exception {
        Answer<Void> loggedOut = new Answer<>();
        HttpClient.getInstance().getFromGateway("/user/walking-user/logout", "", Void.class, loggedOut);
        assertEquals(401, loggedOut.await().code);

        login(openId());
        Answer<RedPaketBean> first = new Answer<>();
        XNSDK.getInstance().receiveLevelPack("16", first);
        assertTrue(first.await().ok);
        Answer<RedPaketBean> twice = new Answer<>();
        XNSDK.getInstance().receiveLevelPack("16", twice);
        assertEquals(400, twice.await().code);
        assertEquals("该等级红包已领取", twice.msg);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiConfig.gatewayUrl = "http://127.0.0.1:" + closedPort + "/gateway";
        Answer<com.quatatec.rich.http.bean.WatchAdBean> unreachable = new Answer<>();
        UserApi.watchAd(1, unreachable);
        assertEquals(HttpClient.CODE_NETWORK_ERROR, unreachable.await().code);
        assertTrue(!unreachable.ok);
    }

    @Test
    public void invitationRiskCheckPassesOnceForAnotherUsersCode() {
        LoginUserInfo inviter = login(openId());
        UserInfoCache.getInstance().clear();
        login(openId());

        Answer<String> own = new Answer<>();
        XNSDK.getInstance().acceptInvitation(UserInfoCache.getInstance().getInviteCode(), own);
        assertEquals("REJECT", own.await().msg);
        Answer<String> accepted = new Answer<>();
        XNSDK.getInstance().acceptInvitation(inviter.getInvitation(), accepted);
        assertTrue(accepted.await().ok);
        Answer<String> again = new Answer<>();
        XNSDK.getInstance().acceptInvitation(inviter.getInvitation(), again);
        assertEquals(-1, again.await().code);
    }

    @Test
    public void appVersionAnswerReportsTheOfferedVersionAndItsPackage() throws Exception {
        final Object[] none = {"pending"};
        UserApi.checkAppUpdate(new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                none[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        StandIn.idleUntil(() -> none[0] != "pending");
        assertNull(none[0]);

        server.setOfferedVersion("2.0.0", true, "修复问题");
        try {
            Answer<UpdateInfoBean> offered = new Answer<>();
            UserApi.checkAppUpdate(offered);
            UpdateInfoBean bean = offered.await().data;
            assertEquals("2.0.0", bean.getAppVersion());
            assertEquals("1", bean.getForceUpdate());
            assertEquals("修复问题", bean.getUpdateDescription());
            try (Response apk = new OkHttpClient().newCall(new Request.Builder().url(bean.getUpdateUrl()).build()).execute()) {
                assertEquals(200, apk.code());
                assertTrue(apk.body().bytes().length > 0);
            }
        } finally {
            server.setOfferedVersion(null, false, "");
        }
    }
}

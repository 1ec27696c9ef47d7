/*
 * Manages the SDK user account, which is a single instance. The current user info is kept in
 * memory under a lock. The token, uid and restore payload are also persisted through DebugConfig
 * and read from there when no user info is in memory. autoLogin does an auth login if a restore
 * payload exists and a guest login otherwise, and does nothing when a token is already present.
 * refreshToken runs at most once per calendar day. Each request body is the shared parameter block
 * wrapped under "common". It is signed in headers computed from that exact body text. A successful
 * login stores and persists the user, notifies the game-account callback and triggers account
 * sync.
 */
package rich;

import android.text.TextUtils;

import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.RefreshTokenBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.gm.commonlib.gpvm;
import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class UserAccountManager {
    /**
     * Guards userInfo. It is also held across all of updateLoginInfo, and because Java monitors
     * are reentrant, the setter called inside it does not block.
     */
    private final Object lock = new Object();
    private UserInfoBean userInfo;
    /**
     * A fallback restore payload that getTrulyRestorePayload uses only when no stored payload
     * exists.
     */
    private String tmpRestorePayLoad;

    /**
     * The holder class is initialised, and the instance created, on the first getInstance call.
     * JVM class initialisation keeps this to one instance across threads.
     */
    static final class SingletonHolder {
        private static final UserAccountManager INSTANCE = new UserAccountManager();
    }

    public static UserAccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loads the native library when the single instance is created. buildHeaders is an instance
     * method, so the library is loaded before any native signing call it makes.
     */
    private UserAccountManager() {
        System.loadLibrary("native-gamesdk");
    }

    private UserInfoBean getUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    private void setUserInfo(UserInfoBean value) {
        synchronized (lock) {
            userInfo = value;
        }
    }

    /**
     * Prefers the in-memory user. Before any login in this process it falls back to the persisted
     * token, which is empty when never saved.
     */
    public String getToken() {
        String ret;

        if (getUserInfo() != null) {
            ret = getUserInfo().getToken();
        } else {
            ret = DebugConfig.getString("key_biz_token_cache", "");
        }

        return ret;
    }

    public long getUid() {
        long ret;

        if (getUserInfo() != null) {
            ret = getUserInfo().getUid();
        } else {
            ret = DebugConfig.getLong("key_user_id_cache", 0L);
        }

        return ret;
    }

    /**
     * Same fallback order as getToken, using the persisted payload cache.
     */
    public String getRestorePayLoad() {
        String ret = null;

        if (getUserInfo() != null) {
            ret = getUserInfo().getRestorePayLoad();
        } else {
            ret = DebugConfig.getString("key_restore_payload_cache", "");
        }

        return ret;
    }

    /**
     * True for any non-empty token, in memory or persisted. The token is not checked against the
     * server.
     */
    public boolean isLogin() {
        String token = getToken();
        return !TextUtils.isEmpty(token);
    }

    /**
     * A persisted token from an earlier run counts as logged in, so no request is made then.
     */
    public void autoLogin() {
        boolean login = UserAccountManager.getInstance().isLogin();

        if (!login) {
            String restorePayLoad = getTrulyRestorePayload();
            if (!TextUtils.isEmpty(restorePayLoad)) {
                authLogin();
            } else {
                UserAccountManager.getInstance().guestLogin();
            }
        }
    }

    /**
     * Requests a guest account and, on a zero result code, stores it through updateLoginInfo. A
     * missing common response block and a network failure are both reported as request exceptions.
     */
    private void guestLogin() {
        Logger.d("gamesdk_Request", "get tourist account");

        String url = AccountUrls.touristLoginUrl;
        // Skips the request unless the configured URL starts with an http or https scheme.
        if (TextUtils.isEmpty(url)
                || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.i("gamesdk_Request", "guestLogin error and url: " + url);
            return;
        }

        // The same JSON string feeds both the signature header and the request body, so the two
        // always match.
        String json = buildRequestBody();

        HttpUtils.post(url,
                buildHeaders(json),
                RequestBody.create(HttpUtils.MEDIA_TYPE_JSON, json),
                new HttpUtils.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        // The result code lives in the common response block. A non-zero code is
                        // reported and no account data is touched.
                        LoginInfoBean bean = new Gson().fromJson(result, LoginInfoBean.class);
                        if (bean.getRespCommon() != null) {
                            int ret = bean.getRespCommon().getRet();
                            if (ret == 0) {
                                Logger.i("gamesdk_Request", "游客登录成功");
                                updateLoginInfo(bean);
                            } else {
                                Logger.e("gamesdk_Request", "游客登录失败，ret：" + ret);
                                new TokenErrorEvent().report(1, 1, "请求失败");
                            }
                        } else {
                            Logger.e("gamesdk_Request", "游客登录数据异常");
                            new TokenErrorEvent().report(1, 3, "请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.d("gamesdk_Request", "游客登录失败", t);

                        new TokenErrorEvent().report(1, 3, "请求异常");
                    }
                });
    }

    /**
     * Stores only data with a non-empty token. Otherwise it reports empty data and leaves the
     * current user and caches unchanged.
     */
    private void updateLoginInfo(LoginInfoBean loginInfo) {
        synchronized (lock) {
            UserInfoBean value = loginInfo.getUserInfo();

            if (value != null && !TextUtils.isEmpty(value.getToken())) {
                Logger.i("gamesdk_Request", "updateLoginInfo hasRestorePayLoad: " + !TextUtils.isEmpty(value.getRestorePayLoad()));
                setUserInfo(value);

                DebugConfig.putString("key_biz_token_cache", value.getToken());
                DebugConfig.putLong("key_user_id_cache", value.getUid());
                DebugConfig.putString("key_restore_payload_cache", value.getRestorePayLoad());
                DebugConfig.putBoolean("key_account_is_login", true);

                GameAccountCallback callback = AppContextHolder.getGameAccountCallback();
                // The callback is told about the account only when a restore payload came back.
                if (!TextUtils.isEmpty(value.getRestorePayLoad()) && callback != null) {
                    callback.onGameAccount(value.getRestorePayLoad());
                }

                AccountSyncHelper.onLoginSuccess();
            } else {
                Logger.e("gamesdk_Request", "更新用户数据，token为空");
                new TokenErrorEvent().report(1, 2, "请求到的数据为空");
            }
        }
    }

    public void syncAccountData() {
        AccountSyncHelper.sync();
    }

    /**
     * Requests a new token when logged in and no refresh has succeeded today. The refresh time is
     * saved only on success, so a failed refresh is tried again on the next call.
     */
    public void refreshToken() {
        if (!isLogin()) {
            Logger.i("gamesdk_Request", "未登录，不需要刷新token");
            return;
        }

        // A stored time of zero or below means no refresh has ever succeeded.
        long lastRefresh = DebugConfig.getLong("key_last_refresh_token", 0L);
        if (lastRefresh <= 0 || !ConfigManager.isToday(lastRefresh)) {
            Logger.i("gamesdk_Request", "开始刷新token");
            String url = AccountUrls.refreshTokenUrl;
            if (TextUtils.isEmpty(url)
                    || (!url.startsWith("http:") && !url.startsWith("https:"))) {
                Logger.i("gamesdk_Request", "performRefreshToken error and url: " + url);
            } else {
                String json = buildRequestBody();

                HttpUtils.post(url,
                        buildHeaders(json),
                        RequestBody.create(HttpUtils.MEDIA_TYPE_JSON, json),
                        new HttpUtils.Callback() {
                            @Override
                            public void onSuccess(String result) {
                                RefreshTokenBean bean = new Gson().fromJson(result, RefreshTokenBean.class);
                                if (bean.getRespCommon() != null) {
                                    int ret = bean.getRespCommon().getRet();
                                    if (ret == 0) {
                                        // A zero code with an empty token is reported as empty
                                        // data. The stored token and refresh time are left alone.
                                        if (!TextUtils.isEmpty(bean.getRefreshToken())) {
                                            Logger.i("gamesdk_Request", "刷新token成功");

                                            setToken(bean.getRefreshToken());
                                            // Recorded after the new token is saved, so the today
                                            // check blocks further refreshes only once one has
                                            // worked.
                                            DebugConfig.putLong("key_last_refresh_token",
                                                    System.currentTimeMillis());

                                            // The payload is optional in this response. When
                                            // present it replaces the stored one and is passed to
                                            // the callback.
                                            if (!TextUtils.isEmpty(bean.getRestorePayload())) {
                                                setRestorePayLoad(bean.getRestorePayload());

                                                GameAccountCallback callback = AppContextHolder.getGameAccountCallback();
                                                if (callback != null) {
                                                    callback.onGameAccount(bean.getRestorePayload());
                                                }
                                            }
                                        } else {
                                            new TokenErrorEvent().report(2, 2, "请求到的数据为空");
                                        }
                                    } else {
                                        Logger.e("gamesdk_Request", "刷新token失败，ret：" + ret);
                                        new TokenErrorEvent().report(2, 1, "请求失败");
                                    }
                                } else {
                                    Logger.e("gamesdk_Request", "刷新token数据异常");
                                    new TokenErrorEvent().report(2, 3, "请求异常");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Logger.d("gamesdk_Request", "请求刷新token接口异常了：", t);

                                new TokenErrorEvent().report(2, 3, "请求异常");
                            }
                        });
            }
        } else {
            Logger.i("gamesdk_Request", "今天刷新token已完成");
        }
    }

    /**
     * Logs in with the stored account and applies the result through updateLoginInfo. The flow
     * mirrors guestLogin but has its own checks and error reports.
     */
    private void authLogin() {
        Logger.i("gamesdk_Request", "开始AuthLogin");

        String url = AccountUrls.authLoginUrl;
        if (TextUtils.isEmpty(url)
                || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.i("gamesdk_Request", "performAuthLogin error and url: " + url);
            return;
        }

        String json = buildRequestBody();

        HttpUtils.post(url,
                buildHeaders(json),
                RequestBody.create(HttpUtils.MEDIA_TYPE_JSON, json),
                new HttpUtils.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        LoginInfoBean bean = new Gson().fromJson(result, LoginInfoBean.class);
                        if (bean.getRespCommon() != null) {
                            int ret = bean.getRespCommon().getRet();
                            if (ret == 0) {
                                Logger.i("gamesdk_Request", "AuthLogin成功");

                                // An empty token is reported here with this request's own code,
                                // and the method returns before updateLoginInfo runs.
                                if (bean.getUserInfo() == null || TextUtils.isEmpty(bean.getUserInfo().getToken())) {
                                    Logger.i("gamesdk_Request", "performAuthLogin，token为空");
                                    new TokenErrorEvent().report(4, 2, "请求到的数据为空");
                                    return;
                                }

                                updateLoginInfo(bean);
                            } else {
                                Logger.e("gamesdk_Request", "AuthLogin失败，ret：" + ret);
                                new TokenErrorEvent().report(4, 1, "请求失败");
                            }
                        } else {
                            Logger.e("gamesdk_Request", "AuthLogin数据异常");
                            new TokenErrorEvent().report(4, 3, "请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.d("gamesdk_Request", "请求AuthLogin接口异常了：", t);

                        new TokenErrorEvent().report(4, 3, "请求异常");
                    }
                });
    }

    /**
     * Updates the in-memory user if there is one and always persists, so the cache fallback
     * returns the new token before any login in a new process.
     */
    private void setToken(String value) {
        if (getUserInfo() != null) {
            getUserInfo().setToken(value);
        }

        DebugConfig.putString("key_biz_token_cache", value);
    }

    private void setRestorePayLoad(String value) {
        if (getUserInfo() != null) {
            getUserInfo().setRestorePayLoad(value);
        }

        DebugConfig.putString("key_restore_payload_cache", value);
    }

    /**
     * Returns the stored payload if non-empty. Otherwise, if there is a fallback payload, it saves
     * that through setRestorePayLoad and returns it. Otherwise it returns an empty string, and
     * autoLogin then picks a guest login.
     */
    private String getTrulyRestorePayload() {
        String restorePayLoad = getRestorePayLoad();
        Logger.i("gamesdk_Request", "getTrulyRestorePayload hasRestorePayLoad: " + !TextUtils.isEmpty(restorePayLoad) + " hasTmpRestorePayLoad: " + !TextUtils.isEmpty(tmpRestorePayLoad));
        if (!TextUtils.isEmpty(restorePayLoad)) {
            return restorePayLoad;
        }

        if (!TextUtils.isEmpty(tmpRestorePayLoad)) {
            setRestorePayLoad(tmpRestorePayLoad);
            return tmpRestorePayLoad;
        }

        return "";
    }

    /**
     * The secret header is derived from the exact body text, so the body must not change after
     * this call. The timestamp and uid headers are read at call time.
     */
    private Headers buildHeaders(String body) {
        Headers.Builder builder = new Headers.Builder();

        // The native function receives the body and its length in chars.
        String xms = gpvm.stringFromJNI(body, body.length());

        String key = AppContextHolder.getAppId() + ":YOUR_ACCESS_KEY";
        builder.add("X-Md5-Secret", xms);
        builder.add("X-Access-Key", key);
        builder.add("X-Ts", getTimestamp());
        builder.add("X-Cf-Appid", AppContextHolder.getAppId());
        builder.add("X-Cf-Uid", Long.toString(AppContextHolder.getUid()));

        return builder.build();
    }

    /**
     * Example: a parameter block {"app_id":"a"} becomes {"common":{"app_id":"a"}}. A new
     * CommonParams is created each time, so each request gets a fresh request id and timestamp.
     */
    private String buildRequestBody() {
        String json = new CommonParams().toJsonString();
        json = "{" + "\"common\":" + json + "}";
        return json;
    }

    /**
     * Unix time in whole seconds, e.g. 1234567 ms gives "1234".
     */
    private String getTimestamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }
}

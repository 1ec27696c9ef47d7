/*
 * Wraps each game-server call, plus two WeChat OAuth calls, as a static method that builds either
 * a JSON body or a URL-encoded query and passes it, with the type to parse the answer into, to the
 * HttpClient singleton; the result reaches the caller's HttpCallback. Gateway calls name only a
 * path, while the WeChat calls build full URLs from ApiConfig and use plain get. Only login steps
 * between the answer and the caller, to store the login in UserPrefs first. List answers pass a
 * Gson TypeToken type instead of a Class.
 */
package rich;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quatatec.rich.http.bean.AcademyConfig;
import com.quatatec.rich.http.bean.CircleBean;
import com.quatatec.rich.http.bean.GameInfoResult;
import com.quatatec.rich.http.bean.InComeInfo;
import com.quatatec.rich.http.bean.LevelPackage;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.http.bean.LoveCatMergeBean;
import com.quatatec.rich.http.bean.LuckCatMergeBean;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.http.bean.TeamProgress;
import com.quatatec.rich.http.bean.TopCatMergeBean;
import com.quatatec.rich.http.bean.UpdateInfoBean;
import com.quatatec.rich.http.bean.WatchAdBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.wx.WxTokenInfo;
import com.quatatec.rich.utils.wx.WxUserInfo;

import java.util.List;

/**
 * The game server's calls. Each names the type its answer is parsed into, so raw callbacks get
 * the same beans as typed ones.
 */
public class UserApi {

    /**
     * 登录；成功后保存登录信息
     */
    public static void login(final String type, String openId, String nickName, String avatar, final HttpCallback<LoginUserInfo> callback) {
        // The parameter nickName goes out as "nickname" and avatar as "userAvatar"; channel is
        // read from AppContext rather than passed in by the caller.
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("openId", openId);
        body.addProperty("nickname", nickName);
        body.addProperty("userAvatar", avatar);
        body.addProperty("channel", AppContext.getChannel());
        // The wrapping callback exists only so the login can be saved before the caller is told of
        // success.
        HttpClient.getInstance().postToGateway("/user/walking-user/login", body.toString(), LoginUserInfo.class, new HttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(int code, LoginUserInfo data) {
                // Saving comes before the caller's onSuccess, so anything that callback reads
                // through UserPrefs already sees the new login; type is final so this anonymous
                // class can capture it.
                UserPrefs.saveLoginInfo(data, type);
                callback.onSuccess(code, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure is passed on unchanged and nothing is saved.
                callback.onFailure(code, msg);
            }
        });
    }

    public static void getWxToken(String code, HttpCallback<WxTokenInfo> callback) {
        // Each value goes through Uri.encode, so a code holding characters such as & or = cannot
        // break the query apart.
        String url = ApiConfig.wechatApiUrl + "/oauth2/access_token?appid=" + Uri.encode(ApiConfig.wechatAppId)
                + "&secret=" + Uri.encode(ApiConfig.wechatSecret) + "&code=" + Uri.encode(code)
                + "&grant_type=authorization_code";
        // Plain get rather than getFromGateway: the URL is absolute and does not go through the
        // game gateway.
        HttpClient.getInstance().get(url, WxTokenInfo.class, callback);
    }

    public static void getWxUserInfo(String openId, String accessToken, HttpCallback<WxUserInfo> callback) {
        String url = ApiConfig.wechatApiUrl + "/userinfo?access_token=" + Uri.encode(accessToken)
                + "&openid=" + Uri.encode(openId);
        // Same pattern as getWxToken: an absolute URL with encoded values, parsed into WxUserInfo.
        HttpClient.getInstance().get(url, WxUserInfo.class, callback);
    }

    public static void checkAppUpdate(HttpCallback<UpdateInfoBean> callback) {
        // appName and appType are fixed at 1; only channel and the running app's version vary.
        String query = "appName=1&appType=1&channel=" + Uri.encode(AppContext.getChannel())
                + "&appVersion=" + Uri.encode(DeviceInfo.getAppVersion(AppContext.getApplication()));
        HttpClient.getInstance().getFromGateway("/user/app-config/get-app-version", query, UpdateInfoBean.class, callback);
    }

    /**
     * 是否屏蔽（true 时隐藏游戏中心）
     */
    public static void checkShield(HttpCallback<Boolean> callback) {
        String query = "channel=" + Uri.encode(AppContext.getChannel())
                + "&appVersion=" + Uri.encode(DeviceInfo.getAppVersion(AppContext.getApplication()));
        // The answer is parsed straight into a Boolean rather than a bean.
        HttpClient.getInstance().getFromGateway("/user/app-config/get-shield", query, Boolean.class, callback);
    }

    public static void watchAd(int type, HttpCallback<WatchAdBean> callback) {
        // type is an int, so it is appended without encoding; for example 2 gives the query
        // "type=2".
        HttpClient.getInstance().getFromGateway("/user/watch-ad/info", "type=" + type, WatchAdBean.class, callback);
    }

    public static void getLevelPackage(HttpCallback<LevelPackage> callback) {
        // An empty query string: this call, like the other config and info reads, sends no
        // parameters.
        HttpClient.getInstance().getFromGateway("/user/level-package/config", "", LevelPackage.class, callback);
    }

    public static void getIncomeInfo(HttpCallback<InComeInfo> callback) {
        HttpClient.getInstance().getFromGateway("/user/income/info", "", InComeInfo.class, callback);
    }

    public static void saveContactInfo(String qqNum, String wechatNum, HttpCallback<GameInfoResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("qqNum", qqNum);
        body.addProperty("wechatNum", wechatNum);
        HttpClient.getInstance().postToGateway("/user/contact/save", body.toString(), GameInfoResult.class, callback);
    }

    public static void uploadGameInfo(String gameInfo, HttpCallback<GameInfoResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("gameInfo", gameInfo);
        // gameInfo is added as a string property, so a JSON save is escaped inside the body as
        // text rather than nested as an object.
        HttpClient.getInstance().postToGateway("/user/game-info/upload", body.toString(), GameInfoResult.class, callback);
    }

    /**
     * 领取红包：type 1 里程碑（level），2 爱心、3 红龙（time），5 猫位红包，6 升级红包（level）
     */
    public static void receiveRedPacket(String type, String time, String level, HttpCallback<RedPaketBean> callback) {
        // All three fields are sent whatever the type; the type alone decides which of time and
        // level matters.
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("time", time);
        body.addProperty("level", level);
        HttpClient.getInstance().postToGateway("/user/red-packet/receive", body.toString(), RedPaketBean.class, callback);
    }

    public static void mergeTopCat(HttpCallback<TopCatMergeBean> callback) {
        // The literal "{}" still gives the POST an empty JSON object as its body.
        HttpClient.getInstance().postToGateway("/user/cat/merge-top", "{}", TopCatMergeBean.class, callback);
    }

    public static void mergeLoveCat(String level, String amount, HttpCallback<LoveCatMergeBean> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("level", level);
        body.addProperty("amount", amount);
        HttpClient.getInstance().postToGateway("/user/cat/merge-love", body.toString(), LoveCatMergeBean.class, callback);
    }

    public static void mergeLuckyCat(String wishConfigId, String wishText, String recipientPhone, String levelRedCatId, String isHelpMerge, HttpCallback<LuckCatMergeBean> callback) {
        // All five values are strings, so isHelpMerge goes out as a JSON string, not a boolean.
        JsonObject body = new JsonObject();
        body.addProperty("wishConfigId", wishConfigId);
        body.addProperty("wishText", wishText);
        body.addProperty("recipientPhone", recipientPhone);
        body.addProperty("levelRedCatId", levelRedCatId);
        body.addProperty("isHelpMerge", isHelpMerge);
        HttpClient.getInstance().postToGateway("/user/cat/merge-lucky", body.toString(), LuckCatMergeBean.class, callback);
    }

    public static void getTeamProgress(HttpCallback<TeamProgress> callback) {
        HttpClient.getInstance().getFromGateway("/user/team/progress", "", TeamProgress.class, callback);
    }

    public static void queryAcademyConfig(HttpCallback<List<AcademyConfig>> callback) {
        // The anonymous TypeToken subclass keeps List<AcademyConfig> at runtime, so the overload
        // taking a Type can parse a JSON array into typed elements; a Class could only name the
        // raw List.
        HttpClient.getInstance().getFromGateway("/academy/config", "",
                new TypeToken<List<AcademyConfig>>() { }.getType(), callback);
    }

    public static void queryCircleList(String userId, String pageIndex, String pageSize, HttpCallback<List<CircleBean>> callback) {
        // Paging values arrive as strings and are encoded like userId; for example "1" and "20"
        // give pageIndex=1&pageSize=20.
        String query = "userId=" + Uri.encode(userId) + "&pageIndex=" + Uri.encode(pageIndex) + "&pageSize=" + Uri.encode(pageSize);
        HttpClient.getInstance().getFromGateway("/academy/circle/list", query,
                new TypeToken<List<CircleBean>>() { }.getType(), callback);
    }
}

/*
 * Holds process-wide static settings: the Application, which setApplication must set before
 * getApplication or getUuid is used, plus the app id, secret, channel, a reload flag, a
 * game-centre flag that defaults to true and a click rate that defaults to 50.
 */
package rich;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

/**
 * 通用配置
 */
public class AppContext {

    private static Application application;

    public static void setApplication(Application application) {
        AppContext.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    private static String uuid;
    /**
     * Reads the "UUID" string from the private "NIU_DATA_PROVIDER" preferences and caches it; an
     * empty or missing value is not cached, so the preferences are read again on each call until a
     * non-empty value exists.
     */
    public static String getUuid(){
        if (!TextUtils.isEmpty(uuid)){
            return uuid;
        }
        uuid = getApplication().getSharedPreferences("NIU_DATA_PROVIDER", Context.MODE_PRIVATE).getString("UUID", "");
        return uuid;
    }

    private static String appId;
    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        AppContext.appId = appId;
    }

    private static String appSecret;
    public static void setAppSecret(String appSecret) {
        AppContext.appSecret = appSecret;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    private static String channel;
    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppContext.channel = channel;
    }

    private static boolean reloadRequested;
    public static void setReloadRequested(boolean reloadRequested) {
        AppContext.reloadRequested = reloadRequested;
    }

    public static boolean isReloadRequested() {
        return reloadRequested;
    }

    /**
     * The game centre is shown unless the channel is shielded.
     */
    private static boolean gameCenterShown = true;
    public static void setGameCenterShown(boolean gameCenterShown) {
        AppContext.gameCenterShown = gameCenterShown;
    }

    public static boolean isGameCenterShown() {
        return gameCenterShown;
    }

    /**
     * This default is used until setClickRate is called, and no range is enforced on it.
     */
    private static int clickRate = 50;
    public static int getClickRate() {
        return clickRate;
    }

    public static void setClickRate(int clickRate) {
        AppContext.clickRate = clickRate;
    }
}

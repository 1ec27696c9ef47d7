package rich;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

/**
 * 通用配置
 */
public class AppContext {

    private static Application application;

    /**
     * Must be set before getApplication or getUuid is used, since getUuid dereferences it.
     */
    public static void setApplication(Application application) {
        AppContext.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    private static String uuid;
    /**
     * Reads "UUID" from the NIU_DATA_PROVIDER preferences. A nonempty value is cached. An empty
     * one is not, so every call rereads until a value is stored.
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

    private static String userId;
    public static void setUserId(String userId) {
        AppContext.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    private static String token;
    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        AppContext.token = token;
    }

    private static boolean debugMode;
    public static void setDebugMode(boolean debugMode) {
        AppContext.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Logging is on unless explicitly turned off.
     */
    private static boolean loggingEnabled = true;
    public static void setLoggingEnabled(boolean loggingEnabled) {
        AppContext.loggingEnabled = loggingEnabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Defaults to 50 when never set.
     */
    private static int pageSize = 50;
    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int pageSize) {
        AppContext.pageSize = pageSize;
    }
}

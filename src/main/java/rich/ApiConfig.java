/*
 * Holds app-wide ids and endpoint URLs in mutable static fields. The static block calls
 * applyEnvironment(true) when the class loads, so the URLs are filled before first use. A later
 * call re-reads the system property and rebuilds every URL, and its argument only sets online.
 */
package rich;

/**
 * Server addresses and the app's ids. Every base URL is built on one host, read from the system
 * property "rich.server" (default the stand-in server on http://127.0.0.1:8866).
 */
public class ApiConfig {
    /**
     * Setting this system property before calling applyEnvironment again moves every URL to that
     * host.
     */
    public static final String SERVER_PROPERTY = "rich.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8866";

    /**
     * Set only by applyEnvironment; it does not change which host the URLs use.
     */
    public static boolean online = true;
    // Back in the foreground after more than this long (ms) in the background: a hot start.
    public static long hotStartIntervalMs = 30 * 1000L;

    public static String appKey = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_SECONDARY_KEY";
    public static String riskAppId = "fhm_official";
    public static String platformName = "android";
    public static String adAppId = "YOUR_AD_APP_ID";
    public static String adProductId = "YOUR_AD_PRODUCT_ID";
    public static String csjAppId = "YOUR_CSJ_APP_ID";
    public static String smOrganization = "YOUR_SMANTIFRAUD_ORGANIZATION";
    public static String riskAccessKey = "YOUR_RISK_ACCESS_KEY";
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String wechatSecret = "YOUR_WECHAT_SECRET";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String umengAppKey = "YOUR_UMENG_APP_KEY";
    public static String umengTestAppKey = "YOUR_UMENG_TEST_APP_KEY";

    /**
     * Null until applyEnvironment runs, which the static block does at class load.
     */
    public static String serverUrl;
    public static String gatewayUrl;
    public static String wechatApiUrl;
    public static String fengkongEventUrl;
    public static String adServerUrl;
    public static String serviceProtocolUrl;
    public static String privacyProtocolUrl;
    public static String newGroupUrl;
    public static String inviteHtmlUrl;
    public static String benefitCatUrl;
    public static String interactiveAdUrl;
    public static String shareCatUrl;
    public static String gamePartnerUrl;
    public static String billListUrl;
    public static String withdrawUrl;

    static {
        applyEnvironment(true);
    }

    /**
     * Points every URL at the host the setting names; isFormal sets online.
     */
    public static void applyEnvironment(boolean isFormal) {
        online = isFormal;
        // Read again on each call; DEFAULT_SERVER is used only when the property is not set.
        serverUrl = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        // Plain concatenation: the default host gives DEFAULT_SERVER + "/gateway", and a host
        // ending in "/" gives a double slash.
        gatewayUrl = serverUrl + "/gateway";
        wechatApiUrl = serverUrl + "/sns";
        fengkongEventUrl = serverUrl + "/risk/event";
        adServerUrl = serverUrl + "/ad";
        // The pages below all sit under /h5 on the same host.
        serviceProtocolUrl = serverUrl + "/h5/service-protocol.html";
        privacyProtocolUrl = serverUrl + "/h5/privacy-protocol.html";
        newGroupUrl = serverUrl + "/h5/group.html";
        inviteHtmlUrl = serverUrl + "/h5/invite.html";
        benefitCatUrl = serverUrl + "/h5/benefit-cat.html";
        interactiveAdUrl = serverUrl + "/h5/interactive-ad.html";
        shareCatUrl = serverUrl + "/h5/share-cat.html";
        gamePartnerUrl = serverUrl + "/h5/game-partner.html";
        billListUrl = serverUrl + "/h5/bill-list.html";
        withdrawUrl = serverUrl + "/h5/withdraw.html";
    }
}

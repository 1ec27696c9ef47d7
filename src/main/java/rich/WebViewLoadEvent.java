/*
 * Reports WebView load outcomes to gamemoneysdk_load_web_view. The private constructor fills every
 * key with a default plus the network type. Records can therefore be built only through the two
 * static methods, each on a fresh instance.
 */
package rich;

public class WebViewLoadEvent extends EventBuilder {
    private WebViewLoadEvent() {
        super("gamemoneysdk_load_web_view");
        setOp(0);
        setErrorCode("");
        // The network type is read once when the instance is created, not at send time.
        setNetwork();
        setX5(false);
        setGameName("");
        setUrl("");
        setErrorDetail("");
    }

    private void setNetwork() {
        putByte("network", (byte) NetworkTypes.getNetworkType(AppContextHolder.getContext()));
    }

    private WebViewLoadEvent setOp(int op) {
        putInt("op", op);
        return this;
    }

    private WebViewLoadEvent setErrorCode(String errorCode) {
        putString("error_code", errorCode);
        return this;
    }

    private WebViewLoadEvent setGameName(String gameName) {
        this.putString("game_name", gameName);
        return this;
    }

    /**
     * Stored as 1 for true and 0 for false.
     */
    private WebViewLoadEvent setX5(boolean x5) {
        this.putBoolean("x5", x5);
        return this;
    }

    private WebViewLoadEvent setUrl(String url) {
        this.putString("url", url);
        return this;
    }

    private WebViewLoadEvent setErrorDetail(String errorDetail) {
        this.putString("error_detail", errorDetail);
        return this;
    }

    /**
     * error_code and error_detail keep their empty defaults here.
     */
    public static void report(int op, String gameName, String url, boolean x5) {
        new WebViewLoadEvent()
                .setOp(op)
                .setGameName(gameName)
                .setUrl(url)
                .setX5(x5)
                .send();
    }

    /**
     * A null errorDetail or errorCode keeps the empty default, because putString skips nulls.
     */
    public static void reportWithDetail(int op, String gameName, String url, String errorDetail, String errorCode, boolean x5) {
        new WebViewLoadEvent()
                .setOp(op)
                .setGameName(gameName)
                .setUrl(url)
                .setErrorDetail(errorDetail)
                .setErrorCode(errorCode)
                .setX5(x5)
                .send();
    }
}

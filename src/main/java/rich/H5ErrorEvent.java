/*
 * Sends one H5 game error record. The static report method builds a fresh instance for each call,
 * so no fields carry over from one error to the next.
 */
package rich;

public class H5ErrorEvent extends EventBuilder {
    public H5ErrorEvent() {
        super("gamemoneysdk_sdk_business_h5game_errmsg");
    }

    public H5ErrorEvent setUptime() {
        // Uptime in whole seconds, by integer division: for example, 12,999 ms gives 12.
        putLong("uptime2", System.currentTimeMillis() / 1000);
        return this;
    }

    public H5ErrorEvent setNetwork() {
        putByte("network", (byte) NetworkTypes.getNetworkType(AppContextHolder.getContext()));
        return this;
    }

    public H5ErrorEvent setUrl(String url) {
        putString("url", url);
        return this;
    }

    public H5ErrorEvent setErrMsg(String msg) {
        putString("errmsg", msg);
        return this;
    }

    public H5ErrorEvent setErrCode(int code) {
        putInt("errcode", code);
        return this;
    }

    /**
     * A null url or message leaves that key out entirely, because putString skips nulls and no
     * defaults are set.
     */
    public static void report(String url, int errorCode, String errorMsg) {
        new H5ErrorEvent().setUptime().setNetwork().setUrl(url).setErrCode(errorCode).setErrMsg(errorMsg).send();
    }
}

/*
 * Builds and sends one ad action record for the gamemoneysdk_sdk_ad_action table. The constructor
 * gives every field a default, so each record carries the full key set. The chained setters then
 * overwrite single keys in the value map inherited from EventBuilder, and report sends the result.
 * Uptime is stamped once at construction, while the network type is read again at report time.
 */
package rich;

public class AdActionEvent extends EventBuilder {

    public AdActionEvent() {
        super("gamemoneysdk_sdk_ad_action");
        init();
    }

    /**
     * Defaults are written in a fixed order. Since putString drops null, a later null argument to
     * a setter leaves these defaults in place rather than clearing the key.
     */
    private void init() {
        setUptime();
        setNetwork();
        setPosId("app_h5");
        setRawId("");
        setAdTitle("");
        setApName("");
        setPosition((byte) 0);
        setVersion((byte) 1);
        setAction(0);
        setErrCode(0);
        setPageType("");
        setPageName("");
        setAdStyle("");
        setAdChannel("");
        setSdkVer("");
    }

    /**
     * Whole seconds since the epoch, by integer division: for example, 12,999 ms is stored as 12.
     */
    public AdActionEvent setUptime() {
        putLong("uptime2", System.currentTimeMillis() / 1000);
        return this;
    }

    public AdActionEvent setPosId(String id) {
        putString("posid", id);
        return this;
    }

    public AdActionEvent setRawId(String rawId) {
        putString("rawid", rawId);
        return this;
    }

    public AdActionEvent setAdTitle(String title) {
        putString("adtitle", title);
        return this;
    }

    public AdActionEvent setApName(String name) {
        putString("apname", name);
        return this;
    }

    public AdActionEvent setPosition(byte position) {
        putByte("position", position);
        return this;
    }

    public AdActionEvent setVersion(byte version) {
        putByte("version", version);
        return this;
    }

    public AdActionEvent setAction(int action) {
        putInt("action", action);
        return this;
    }

    public AdActionEvent setErrCode(int errCode) {
        putInt("errcode", errCode);
        return this;
    }

    public AdActionEvent setNetwork() {
        putInt("network", NetworkTypes.getNetworkType(AppContextHolder.getContext()));
        return this;
    }

    public AdActionEvent setPageType(String type) {
        putString("pagetype", type);
        return this;
    }

    public AdActionEvent setPageName(String name) {
        putString("pagename", name);
        return this;
    }

    public AdActionEvent setAdStyle(String adStyle) {
        putString("adstyle", adStyle);
        return this;
    }

    public AdActionEvent setAdChannel(String chanel) {
        putString("adchannel", chanel);
        return this;
    }

    public AdActionEvent setSdkVer(String sdkVer) {
        putString("sdk_ver", sdkVer);
        return this;
    }

    /**
     * setAction widens the byte action to int, so a byte of -1 is sent as "-1". This method does
     * not touch posid, position, version, errcode or sdk_ver, so they keep whatever was set
     * earlier on this instance. A null argument keeps that key's earlier value.
     */
    public void report(String apName, String rawId, String adTitle, byte action, String pageType,
                       String pageName, String adStyle, String adChannel) {
        setNetwork()
                .setApName(apName)
                .setRawId(rawId)
                .setAdTitle(adTitle)
                .setAction(action)
                .setPageType(pageType)
                .setPageName(pageName)
                .setAdStyle(adStyle)
                .setAdChannel(adChannel)
                .send();
    }

}

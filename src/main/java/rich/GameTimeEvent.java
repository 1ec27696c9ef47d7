/*
 * Reports a span of game time to gamemoneysdk_sdk_gametime. report sets network, game name, scene,
 * span, x5 flag and game version in one chain and then sends.
 */
package rich;

public class GameTimeEvent extends EventBuilder {
    public GameTimeEvent() {
        super("gamemoneysdk_sdk_gametime");
    }

    public GameTimeEvent setNetwork() {
        // The network type is narrowed to byte, so only values from -128 to 127 are stored
        // unchanged.
        putByte("network", (byte) NetworkTypes.getNetworkType(AppContextHolder.getContext()));
        return this;
    }

    public GameTimeEvent setGameName(String gameName) {
        putString("gamename", gameName);
        return this;
    }

    public GameTimeEvent setScene(String scene) {
        putString("scene", scene);
        return this;
    }

    public GameTimeEvent setSpanTime(int time) {
        putInt("spantime", time);
        return this;
    }

    public GameTimeEvent setX5(short x) {
        putShort("x5", x);
        return this;
    }

    public GameTimeEvent setGameVersion(String version) {
        putString("game_ver", version);
        return this;
    }

    /**
     * The page argument is stored under scene. isX5 is a short, so callers pass a number rather
     * than a boolean.
     */
    public void report(String gameName, String page, int spantime, short isX5, String version) {
        setNetwork()
                .setGameName(gameName)
                .setScene(page)
                .setSpanTime(spantime)
                .setX5(isX5)
                .setGameVersion(version)
                .send();
    }
}

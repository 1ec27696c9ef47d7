/*
 * Holds play-time fields for gamemoneysdk_gameplaytime. It sets no defaults, so a send carries
 * only the keys whose setters were called, and callers must call send themselves.
 */
package rich;

public class GamePlayTimeEvent extends EventBuilder {
    public GamePlayTimeEvent() {
        super("gamemoneysdk_gameplaytime");
    }

    public GamePlayTimeEvent setSdkVer(String version) {
        putString("sdk_ver", version);
        return this;
    }

    public GamePlayTimeEvent setGameVersion(String version) {
        putString("game_ver", version);
        return this;
    }

    public GamePlayTimeEvent setGameName(String name) {
        putString("game_name", name);
        return this;
    }

    public GamePlayTimeEvent setGameTime(int time) {
        putInt("game_time", time);
        return this;
    }
}

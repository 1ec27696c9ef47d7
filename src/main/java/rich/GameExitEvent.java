/*
 * Reports a game exit to gamemoneysdk_game_exit. The constructor stores zero and empty defaults,
 * and report overwrites action, type_name and gamename before sending.
 */
package rich;

public class GameExitEvent extends EventBuilder {

    public GameExitEvent() {
        super("gamemoneysdk_game_exit");
        setDefaults();
    }

    private void setDefaults() {
        setAction((byte) 0);
        setTypeName((byte) 0);
        setGameName("");
    }

    private GameExitEvent setAction(byte action) {
        this.putByte("action", action);
        return this;
    }

    private GameExitEvent setTypeName(byte typeName) {
        this.putByte("type_name", typeName);
        return this;
    }

    private GameExitEvent setGameName(String name) {
        this.putString("gamename", name);
        return this;
    }

    /**
     * The style argument is stored under type_name as a number. A null name leaves the empty
     * default.
     */
    public void report(byte action, byte style, String name) {
        setAction(action)
                .setTypeName(style)
                .setGameName(name)
                .send();
    }
}

/*
 * Adds only a table name; callers fill in fields with EventBuilder's put methods.
 */
package rich;

public class H5WujinEvent extends EventBuilder {
    public H5WujinEvent() {
        super("gamemoneysdk_sdk_game_h5_wujin");
    }
}

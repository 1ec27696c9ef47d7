/*
 * Supplies the fixed game-pay token endpoint address.
 */
package rich;

public class GameTokenUrl {
    public static String getTokenUrl() {
        return "https://gamepay.example/v1/thirdgame/getToken";
    }
}

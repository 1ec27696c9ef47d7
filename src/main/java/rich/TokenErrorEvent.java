/*
 * Reports a token error to gamemoneysdk_token_err with a scene, an error code and a message. No
 * defaults are set.
 */
package rich;

public class TokenErrorEvent extends EventBuilder {
    public TokenErrorEvent() {
        super("gamemoneysdk_token_err");
    }

    public TokenErrorEvent setScene(int scene) {
        putInt("scene", scene);
        return this;
    }

    public TokenErrorEvent setErrCode(int errcode) {
        putInt("errcode", errcode);
        return this;
    }

    public TokenErrorEvent setMsg(String msg) {
        putString("msg", msg);
        return this;
    }

    /**
     * A null msg leaves out the msg key, while scene and errcode are always sent as numbers.
     */
    public void report(int scene, int code, String msg) {
        setScene(scene)
                .setErrCode(code)
                .setMsg(msg)
                .send();
    }
}

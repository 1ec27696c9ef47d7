/*
 * Wraps a Gson JsonObject that subclasses fill before serialising it.
 */
package rich;

import com.google.gson.JsonObject;

public class JsonParams {
    protected JsonObject params;

    public JsonParams() {
        params = new JsonObject();
    }

    public String toJsonString() {
        return params.toString();
    }
}

/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and hands each outcome,
 * success or failure, to an HttpCallback by posting it to a main-looper Handler. Gateway calls add
 * the user token header and unwrap the code/message/data envelope. The plain get treats the whole
 * body as data and fails on a nonzero errcode. Gson parses the data into a type that is either
 * passed in or read from the callback's generic interface. Failures carry the HTTP status, the
 * gateway code, or a local code.
 */
package rich;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatatec.rich.listener.HttpCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the game's gateway. Its answers are {"code":200,"message":..,"data":..}; data is
 * parsed into the callback's type argument (or the type given) and handed on on the main thread.
 */
public class HttpClient {
    /**
     * Negative codes are made locally: -1 when the call itself throws IOException, -2 when the
     * body can't be read or parsed into the requested type.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CODE_PARSE_ERROR = -2;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created eagerly when the class loads, so every caller shares one client, connection pool and
     * Handler.
     */
    private static HttpClient instance = new HttpClient();

    /**
     * Every callback is posted through this Handler, so onSuccess and onFailure run on the main
     * thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * The type comes from typeOf, so it resolves only when the callback's own class directly
     * implements HttpCallback<X>. Otherwise the type is null and onSuccess gets null.
     */
    public <T> void getFromGateway(String path, String query, HttpCallback<T> callback) {
        getFromGateway(path, query, typeOf(callback), callback);
    }

    public <T> void getFromGateway(String path, String query, Type type, HttpCallback<T> callback) {
        // The '?' is added only for a non-empty query. For example, path "/user" with query "id=3"
        // gives gatewayUrl + "/user?id=3". The query is appended as given, with no encoding.
        String url = ApiConfig.gatewayUrl + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        send(gatewayRequest(url).get().build(), type, true, callback);
    }

    public <T> void postToGateway(String path, String body, HttpCallback<T> callback) {
        postToGateway(path, body, typeOf(callback), callback);
    }

    public <T> void postToGateway(String path, String body, Type type, HttpCallback<T> callback) {
        // A null body is sent as an empty JSON request body rather than omitted.
        RequestBody requestBody = RequestBody.create(JSON, body == null ? "" : body);
        send(gatewayRequest(ApiConfig.gatewayUrl + path).post(requestBody).build(), type, true, callback);
    }

    /**
     * A plain GET whose whole answer is the data (WeChat's OAuth API); an "errcode" other than 0
     * is a failure.
     */
    public <T> void get(String url, Type type, HttpCallback<T> callback) {
        send(new Request.Builder().url(url).get().build(), type, false, callback);
    }

    private Request.Builder gatewayRequest(String url) {
        // The token is read as each request is built, so a changed token applies from the next
        // request.
        return new Request.Builder().url(url).header("token", UserPrefs.getUserToken());
    }

    private <T> void send(Request request, final Type type, final boolean envelope, final HttpCallback<T> callback) {
        // enqueue runs the call on OkHttp's worker threads; results reach the caller only through
        // the Handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, CODE_NETWORK_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, response.code(), response.message());
                        return;
                    }
                    // The body must be a JSON object. An array or primitive throws, and so does a
                    // missing "code" field under the envelope; both end in CODE_PARSE_ERROR.
                    JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    JsonElement data = reply;
                    if (envelope) {
                        int code = reply.get("code").getAsInt();
                        if (code != CODE_SUCCESS) {
                            // The gateway's own code becomes the failure code. A missing message
                            // is reported as an empty string.
                            fail(callback, code, reply.has("message") ? reply.get("message").getAsString() : "");
                            return;
                        }
                        // Absent "data" leaves data null, which gives a null result below.
                        data = reply.get("data");
                    } else if (reply.has("errcode") && reply.get("errcode").getAsInt() != 0) {
                        // A nonzero errcode without an "errmsg" field throws and is reported as
                        // CODE_PARSE_ERROR instead.
                        fail(callback, reply.get("errcode").getAsInt(), reply.get("errmsg").getAsString());
                        return;
                    }
                    // The result is null when there is no type, the type is Void, or data is
                    // missing or JSON null. For example, {"code":200,"data":null} yields
                    // onSuccess(200, null).
                    T result = type == null || type == Void.class || data == null || data.isJsonNull()
                            ? null : gson.<T>fromJson(data, type);
                    // Parsing happens here on the worker thread, and only the finished result is
                    // posted.
                    handler.post(() -> callback.onSuccess(CODE_SUCCESS, result));
                } catch (Exception e) {
                    // Only exceptions from reading and parsing land here. The callback runs later
                    // on the main thread, so exceptions it throws are not caught.
                    fail(callback, CODE_PARSE_ERROR, e.getMessage());
                } finally {
                    // Closes the response on every path, including the early returns.
                    response.close();
                }
            }
        });
    }

    private <T> void fail(final HttpCallback<T> callback, final int code, final String msg) {
        handler.post(() -> callback.onFailure(code, msg));
    }

    /**
     * The type argument of an anonymous HttpCallback<X>; null for a raw callback.
     */
    private static Type typeOf(HttpCallback<?> callback) {
        // Only interfaces declared on the callback's own class are checked, not those of its
        // superclasses.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpCallback.class) {
                // For new HttpCallback<List<User>>(){} this returns List<User> with its argument
                // intact, so Gson builds a typed list.
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return null;
    }
}

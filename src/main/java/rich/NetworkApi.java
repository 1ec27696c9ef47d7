/*
 * Sends risk-check events as JSON over OkHttp and reports the verdict to an HttpCallback. withdraw
 * and fission build the same envelope of access key, app id and event id around an event-specific
 * data object, then hand the text to postRiskEvent. postRiskEvent posts it asynchronously, reads
 * the result field of the reply, and passes every outcome through one Handler, so callbacks run on
 * that Handler's thread rather than on OkHttp's.
 */
package rich;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ishumei.smantifraud.SmAntiFraud;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.statistic.NiuDataAPI;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkApi {
    /**
     * Eagerly created singleton; the Handler below is bound to the looper of whichever thread
     * first loads this class, which therefore needs a looper.
     */
    private static NetworkApi instance=new NetworkApi();
    private Handler handler=new Handler();
    /**
     * One shared client for all events: 10 s to connect or write, 20 s to read.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)//连接超时
            .writeTimeout(10, TimeUnit.SECONDS) //写超时
            .readTimeout(20, TimeUnit.SECONDS) //读超时
            .build();
    private Gson gson=new Gson();

    public static NetworkApi getInstance() {
        return instance;
    }

    /**
     * @param token            身份识别
     * @param withdrawAmount   提现金额
     * @param withdrawAccountId 提现账号
     * @param callback         回调
     */
    public void withdraw(String token, String withdrawAmount, String withdrawAccountId, HttpCallback<String> callback) {
        long timestamp = System.currentTimeMillis();
        JSONObject data = null;
        String ip = NiuDataAPI.getIp();
        JSONObject request = new JSONObject();
        // A JSONException is swallowed, so the request is still sent with whatever fields were
        // added before it.
        try {
            request.put("accessKey", ApiConfig.riskAccessKey);
            request.put("appId", ApiConfig.riskAppId);
            request.put("eventId", "withdraw");
            data = new JSONObject();
            data.put("tokenId", token);//用户唯一标识
            data.put("deviceId", SmAntiFraud.getDeviceId());
            data.put("ip", ip);
            data.put("timestamp", timestamp);
            data.put("withdrawAmou", withdrawAmount);//提现金额
            data.put("withdrawAccountId", withdrawAccountId);//提现账号

            data.put("os", ApiConfig.platformName);
            request.put("data", data);

        } catch (JSONException e) {
        }
        // The full URL is the event URL itself, since the method part is empty.
        postRiskEvent(ApiConfig.fengkongEventUrl, "", request.toString(), callback);
    }

    /**
     * @param token         身份识别
     * @param inviteTokenId 邀请人token
     * @param callback      回调
     */
    public void fission(String token, String inviteTokenId, HttpCallback<String> callback) {
        // Same envelope as withdraw, with the inviter's token in place of the amount and account.
        long timestamp = System.currentTimeMillis();
        JSONObject data = null;
        String ip = NiuDataAPI.getIp();
        JSONObject request = new JSONObject();
        try {
            request.put("accessKey", ApiConfig.riskAccessKey);
            request.put("appId", ApiConfig.riskAppId);
            request.put("eventId", "fission");
            data = new JSONObject();
            data.put("tokenId", token);//用户唯一标识
            data.put("inviteTokenId", inviteTokenId);//邀请人标识
            data.put("deviceId", SmAntiFraud.getDeviceId());
            data.put("ip", ip);
            data.put("timestamp", timestamp);
            data.put("os", ApiConfig.platformName);
            request.put("data", data);

        } catch (JSONException e) {
        }
        postRiskEvent(ApiConfig.fengkongEventUrl, "", request.toString(), callback);
    }

    /**
     * json的方式
     */
    public void postRiskEvent(final String baseUrl, final String method, final String json, final HttpCallback<String> callback) {
        // The URL is baseUrl followed directly by method, with no separator added.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(baseUrl + method)
                .post(requestBody)
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        Call call = client.newCall(request);

        // Without a callback the call is created but never enqueued, so nothing is sent.
        if (null != callback) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // A network failure reports code 500 with the exception message, on the
                    // Handler's thread.
                    handler.post(() -> notifyFailure(callback, e));
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    try {
                        // Only an HTTP 200 whose JSON has a non-empty result reaches a verdict:
                        // PASS calls onSuccess(0, ""), and any other value such as "X" calls
                        // onFailure(-1, "X").
                        if (response.code() == 200) {
                            try {
                                // A body read or parse error is caught here and falls through to
                                // the failure report below.
                                String responseBody = response.body().string();
                                RiskResult riskResult = gson.fromJson(responseBody, RiskResult.class);
                                if (null != callback && null != riskResult && !TextUtils.isEmpty(riskResult.getResult())) {
                                    if (riskResult.getResult().equals("PASS")) {
                                        handler.post(() -> notifySuccess(callback));
                                    } else {
                                        handler.post(() -> notifyRiskFailure(callback, riskResult));
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Every other case, such as a non-200 status, an unparsable body or an empty
                    // result, ends here and reports the HTTP status code and message.
                    response.close();
                    handler.post(() -> notifyResponseFailure(callback, response));
                }

                private void notifySuccess(final HttpCallback<String> callback) {
                    callback.onSuccess(0, "");
                }
                private void notifyFailure(HttpCallback<String> callback, IOException e) {
                    callback.onFailure(500, e.getMessage());
                }

                private void notifyRiskFailure(final HttpCallback<String> callback, final RiskResult riskResult) {
                    callback.onFailure(-1, riskResult.getResult());
                }

                private void notifyResponseFailure(final HttpCallback<String> callback, final Response response) {
                    callback.onFailure(response.code(), response.message());
                }
            });

        }
    }



}

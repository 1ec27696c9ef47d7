package rich;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the install-attribution SDK: asks the stand-in server for the install parameters
 * it holds for this device (GET {server}/shareinstall/params?deviceId=..., answered with the
 * parameters' JSON, "{}" when none) and hands them to the listener on the main thread when there
 * are any.
 */
public class ShareInstallManager {

    private static final ShareInstallManager instance = new ShareInstallManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ShareInstallManager getInstance() {
        return instance;
    }

    public static String deviceId() {
        return Settings.Secure.getString(AppContext.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void register(final ShareInstallListener listener) {
        HttpUrl url = HttpUrl.parse(ApiConfig.serverUrl + "/shareinstall/params").newBuilder()
                .addQueryParameter("deviceId", String.valueOf(deviceId())).build();
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ShareInstall", "no install params: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.isSuccessful() ? response.body().string() : "";
                response.close();
                if (body.trim().isEmpty() || body.trim().equals("{}")) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInstallInfo(body);
                    }
                });
            }
        });
    }
}

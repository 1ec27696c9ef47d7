/*
 * Builds the JSON object sent as the shared request block for each account request. It fills the
 * object with the app and device identity, the current login token, uid and restore payload, a
 * timestamp in seconds and a fresh request id, then serialises it through JsonParams.
 */
package rich;

import android.content.Context;

import java.util.Random;

public class CommonParams extends JsonParams {
    public CommonParams() {
        super();
    }

    @Override
    public String toJsonString() {
        Context context = AppContextHolder.getContext();

        params.addProperty("app_id", AppContextHolder.getAppId());
        params.addProperty("device_id", DensityUtils.getDeviceId(context));
        params.addProperty("client_ver", Integer.toString(PackageUtils.getVersionCode(context)));
        params.addProperty("client_cn", "");
        params.addProperty("client_iid", AppContextHolder.getClientIid());
        params.addProperty("token", UserAccountManager.getInstance().getToken());
        params.addProperty("uid", Long.toString(AppContextHolder.getUid()));
        params.addProperty("restore_payload", UserAccountManager.getInstance().getRestorePayLoad());
        // Whole seconds since the epoch: 1500 ms gives "1".
        params.addProperty("echo_token", Long.toString(System.currentTimeMillis() / 1000));
        params.addProperty("access_key", "YOUR_ACCESS_KEY");
        params.addProperty("request_id", generateRequestId());

        return super.toJsonString();
    }

    private String generateRequestId() {

        // The time in hex, a dash, then a random non-negative int in hex. A random value of 255
        // gives a suffix of "ff". The two parts make ids from the same millisecond differ.
        return Long.toHexString(System.currentTimeMillis()) + "-" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
    }
}

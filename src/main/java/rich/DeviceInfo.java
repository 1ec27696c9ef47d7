/*
 * Gathers device, app and screen facts and packs them into the Base64 JSON string that
 * buildRequestHeaders returns for server requests. Identity comes from getDeviceId, which tries
 * the telephony IMEI and falls back to getAndroidId, whose result is also kept in the shared
 * cachedDeviceId field. That same id feeds hmacSha256 together with the app id and a millisecond
 * timestamp, so the sign header can be recomputed from values sent beside it. getIpAddress keeps
 * the public IP in a static field filled by a background thread, so callers only see it on a later
 * call.
 */
package rich;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.ishumei.smantifraud.SmAntiFraud;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * <p>
 * 设备信息类
 *
 */
public class DeviceInfo {

    /**
     * 是否有刘海
     */
    public static boolean hasNotch;
    /**
     * Written by every getAndroidId call, which resets it to "unknown" first; it then holds the
     * Android ID or "unknown".
     */
    public static String cachedDeviceId;

    /**
     * Picks the telephony call by API level: getImei on 26 and up, getDeviceId(0) for the first
     * slot on 23 to 25, and the parameterless getDeviceId before that. Any exception, such as a
     * missing phone-state permission, is swallowed and leaves the empty string; a null from the
     * platform is returned as is.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(0);
            } else {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {

        }
        return imei;
    }

    /**
     * 获取设备ID,使用IMEI和androidID做唯一标识
     *
     * @param context 上下文
     * @return 设备ID
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Same per-API-level lookup as getImei, repeated inline so the result can be checked
        // before falling back.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = tm.getImei();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceId = tm.getDeviceId(0);
            } else {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {

        }
        // A null, empty or literal "unknown" id counts as missing, so the Android ID stands in;
        // for example, a device whose IMEI call throws gets its ANDROID_ID, or "unknown" if that
        // is absent too.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals(deviceId, "unknown")) {
            return deviceId;
        }
        return getAndroidId(context);
    }

    /**
     * @return 获取AndroidId
     */
    public static String getAndroidId(Context context) {
        // Preset so that an exception from the resolver still leaves a defined value in both the
        // shared field and the return value.
        cachedDeviceId = "unknown";
        try {
            ContentResolver resolver = context.getContentResolver();
            String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID maps to "unknown", which getDeviceId also treats as
            // having no id.
            if (androidId != null && androidId.length() != 0) {
                cachedDeviceId = androidId;
            } else {
                cachedDeviceId = "unknown";
            }
        } catch (Exception e) {
        }
        return cachedDeviceId;
    }

    /**
     * 公网IP
     */
    static String ipAddress = "";
    /**
     * Counts fetch attempts, starting at 1 and incremented inside each background thread; once
     * five threads have run it reaches 6 and getIpAddress stops starting new ones.
     */
    static int ipRequestCount = 1;

    /**
     * 获取公网IP
     */
    public static String getIpAddress() {
        // A cached non-empty IP is returned without any network call.
        if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        }
        if (ipRequestCount > 5) {
            return "";
        }
        // The request runs on its own thread because network I/O is not allowed on the main
        // thread. This call therefore returns the value cached before the fetch, which is usually
        // empty, and the result only appears on a later call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ipRequestCount++;
                    // The server base comes from ApiConfig.serverUrl, and the query asks the
                    // endpoint for the caller's own address.
                    String localIpUrl = ApiConfig.serverUrl + "/service/getIpInfo2.php?ip=myip";
                    URL url = new URL(localIpUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("user-agent",
                            "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        StringBuilder result = new StringBuilder();
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            result.append(line + "\n");
                        }
                        br.close();
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Expects a body like {"code":"0","data":{"ip":...}}. Any other code
                        // clears the cache, so a later call can try again while the counter
                        // allows; a missing key throws and is caught below.
                        if ("0".equals(jsonObject.getString("code"))) {
                            ipAddress = jsonObject.getJSONObject("data").getString("ip");
                            Log.e("提示", "您的IP地址是：" + ipAddress);
                        } else {
                            ipAddress = "";
                            Log.e("提示", "IP接口异常，无法获取IP地址！");
                        }
                    } else {
                        ipAddress = "";
                        Log.e("提示", "网络连接异常，无法获取IP地址！");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure, including malformed JSON, leaves the cache empty.
                    ipAddress = "";
                    Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
                }
            }
        }).start();
        return ipAddress;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dpVal) {
        // applyDimension multiplies by display density and the cast truncates: 10dp at density 2.0
        // is 20px, and 10.3dp at 1.5 is 15.45, which becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 像素转DP
     */
    public static float pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dpToPx, with no rounding: 75px at density 3.0 gives 25.0.
        return (pxValue / scale);
    }

    /**
     * @param context 上下文
     * @return 获取状态栏高度，单位：像素（px）
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection, then
            // resolves it to pixels; any failure, such as the class or field not being found,
            // leaves 0.
            Class statusBarClass = Class.forName("com.android.internal.R$dimen");
            Object statusBarObj = statusBarClass.newInstance();
            int height = Integer.parseInt(statusBarClass.getField("status_bar_height").get(statusBarObj).toString());
            result = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks every enabled provider for its last fix and returns {latitude, longitude} of the one
     * with the smallest accuracy radius. Returns null when there is no provider, no provider has a
     * fix, or neither location permission is granted. The permission check sits inside the loop,
     * so it only runs when at least one provider exists.
     */
    public static Double[] getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return null;
        }
        Location bestLocation = null;
        for (String provider : providers) {
            Location location = null;
            if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                try {
                    location = locationManager.getLastKnownLocation(provider);
                } catch (Exception e) {
                }
                // getAccuracy is a radius in meters, so lower is better: a 20 m fix replaces a 500
                // m one.
                if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = location;
                }
            } else {
                return null;
            }
        }
        if (bestLocation != null) {
            return new Double[]{bestLocation.getLatitude(), bestLocation.getLongitude()};
        }
        return null;
    }

    /**
     * Any exception from the permission check counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        int result;
        try {
            result = ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception e) {
            return false;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 获取手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * @return 获取手机SDK版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @param context 上下文
     * @return 获取程序版本名称
     */
    public static String getAppVersion(Context context) {
        // Results: "1.2.0dev" becomes "1.2.0", and a null or empty versionName becomes "". A
        // lookup failure gives "0.0.0", including a null context, whose NullPointerException is
        // caught.
        String versionName = "0.0.0";
        try {
            // 用来获取应用的版本名称
            PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = info.versionName;
            if (versionName != null && versionName.length() > 0) {

            } else {
                versionName = "";
            }
        } catch (Exception e) {
            versionName = "0.0.0";
        }
        // 去掉版本号中的"dev"
        if (!TextUtils.isEmpty(versionName) && versionName.contains("dev")) {
            versionName = versionName.replace("dev", "");
        }
        return versionName;
    }

    /**
     * 请求头编码
     */
    public static String buildRequestHeaders(Context context) {
        // One timestamp feeds both the timestamp header and the signature, so the two always
        // agree.
        long timestamp = System.currentTimeMillis();//时间戳
        // The id always comes from the application context, not the passed one. A non-empty
        // TESTOPEN preference then overrides it for both the device-id header and the sign input.
        String deviceId = getDeviceId(AppContext.getApplication());
        if (!TextUtils.isEmpty(UserPrefs.getString("TESTOPEN"))) {
            deviceId = UserPrefs.getString("TESTOPEN");
        }
        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("request-id", UUID.randomUUID().toString());//利用UUID生成,每次请求唯一
        headerMaps.put("haveLiuhai", hasNotch ? "1" : "0");//是否有刘海
        headerMaps.put("language", "cn");//语言:中文cn
        headerMaps.put("request-agent", "1");//请求端:1,Android
        headerMaps.put("device-id", deviceId);//获取Android设备ID
        // A null context only skips this header; getAppVersion below still runs and yields
        // "0.0.0". The height is sent in dp, so 72px at density 3.0 gives "24.0".
        if (context != null) {
            headerMaps.put("status-bar-height", pxToDp(context, getStatusBarHeight(context)) + "");//状态栏高度,单位:dp
        }
        headerMaps.put("os-version", "0");//操作系统版本号
        headerMaps.put("sdk-version", getSdkVersion() + "");//android SDK版本号
        headerMaps.put("phone-model", getPhoneModel());//手机型号
        headerMaps.put("market", AppContext.getChannel());//渠道号
        headerMaps.put("app-version", getAppVersion(context));//当前app版本号
        headerMaps.put("app-name", "1");//当前app名称
        headerMaps.put("app-id", AppContext.getAppId());
        headerMaps.put("timestamp", "" + timestamp);
        // Signature over appId plus timestamp plus deviceId, keyed with the app secret; hmacSha256
        // describes the output format.
        headerMaps.put("sign", hmacSha256(AppContext.getAppId(), timestamp, deviceId, AppContext.getAppSecret()));
        headerMaps.put("customer-id", UserPrefs.getUserId());//当前登陆用户ID
        headerMaps.put("access-token", UserPrefs.getUserToken());//当前登陆用户token
        headerMaps.put("phone-number", UserPrefs.getPhoneNum());//当前登陆者手机号
        headerMaps.put("nickName", UserPrefs.getNickName());//当前用户昵称
        headerMaps.put("userAvatar", UserPrefs.getAvatarAddress());//当前用户头像地址

        headerMaps.put("uuid", AppContext.getUuid());//唯一识别id
        // Logged-in users get userType "1" with their open id in uid, or "2"; anyone not logged in
        // gets a literal Chinese text instead of a number.
        if (UserPrefs.isLoggedIn()) {
            if (UserPrefs.isUserTypeOne()) {
                headerMaps.put("userType", "1");
                headerMaps.put("uid", UserPrefs.getOpenId());
            } else {
                headerMaps.put("userType", "2");
            }
        } else {
            headerMaps.put("userType", "其他账号");
        }
        //数美sdk
        headerMaps.put("sm-deviceid", SmAntiFraud.getDeviceId());//sm　deviceId
        headerMaps.put("sdk-uid", AppContext.getUuid());

        Gson requestHeaderGson = new Gson();
        String requestHeaderJson = requestHeaderGson.toJson(headerMaps);
        // Gson serialises the map to one JSON object. NO_WRAP keeps the Base64 output on a single
        // line so it fits in one header value.
        byte[] requestHeaderByte = requestHeaderJson.getBytes();
        return Base64.encodeToString(requestHeaderByte, Base64.NO_WRAP);
    }

    /**
     * 使用 HMAC-SHA256算法进行hash
     *
     * @param appId 当前app的id
     * @param ts    时间戳(精确到毫秒)
     * @param did   当前设备的唯一标识
     * @param secret the app secret, the HMAC key
     */
    public static String hmacSha256(String appId, long ts, String did, String secret) {
        // The message is plain concatenation with no separator: appId "a1", ts 1000 and did "d9"
        // give "a11000d9".
        String value = appId + ts + did;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] secretBytes = secret.getBytes(Charset.forName("UTF-8"));
            SecretKeySpec secretKey = new SecretKeySpec(secretBytes, 0, secretBytes.length, "HmacSHA256");
            mac.init(secretKey);
            byte[] valuesByte = value.getBytes(Charset.forName("UTF-8"));
            byte[] array = mac.doFinal(valuesByte);
            StringBuffer sb = new StringBuffer();
            for (byte item : array) {
                // OR-ing 0x100 forces three hex digits, so the substring keeps exactly two,
                // including a leading zero: byte 0x0A becomes "10a" and then "0a". The 32-byte
                // digest yields 64 characters, uppercased below.
                sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString().toUpperCase();
        } catch (Exception ex) {
            // Any failure, such as a null secret, is rethrown unchecked, so buildRequestHeaders
            // passes it on to its own caller.
            throw new RuntimeException("通过HmacSHA256进行哈希出现异常：" + ex.getMessage());
        }
    }
}

/*
 * Reads and writes user account data in one private SharedPreferences file, opened lazily from the
 * application context. Login results are saved field by field, and getters return an empty string
 * for missing keys. Logout removes the account keys but leaves some flags and codes in place. It
 * also holds one-time flags for IMEI reporting and a generic string store.
 */
package rich;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quatatec.rich.http.bean.LoginUserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserPrefs {
    /**
     * Opened on first use and reused by every later call.
     */
    private static SharedPreferences prefs;
    private static String prefsName = "HY_SDK_";

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppContext.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static String getUserId() {
        return getPrefs().getString("user_id", "");
    }

    public static String getInviteCode() {
        return getPrefs().getString("inviteCode", "");
    }

    public static String getNewUser() {
        return getPrefs().getString("new_user", "");
    }

    public static String getGameInfo() {
        return getPrefs().getString("game_info", "");
    }

    public static String getPhoneNum() {
        return getPrefs().getString("phone_num", "");
    }

    public static String getNickName() {
        return getPrefs().getString("nick_name", "");
    }

    public static String getAvatarAddress() {
        return getPrefs().getString("avatarAddress", "");
    }

    public static String getOpenId() {
        return getPrefs().getString("openid", "");
    }

    public static String getUserToken() {
        return getPrefs().getString("user_token", "");
    }

    public static boolean isUserTypeOne() {
        // True only when the stored user type is exactly "1", as written by saveLoginInfo from its
        // type argument.
        return getPrefs().getString("user_type", "").equals("1");
    }

    public static void setNiudataImeiSet() {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        getPrefs().edit().putBoolean("niudata_set_imei", true).apply();
    }

    public static boolean isNiudataImeiSet() {
        return getPrefs().getBoolean("niudata_set_imei", false);
    }

    public static void setNiudataImei02Set() {
        getPrefs().edit().putBoolean("niudata_set_imei_02", true).apply();
    }

    public static boolean isNiudataImei02Set() {
        return getPrefs().getBoolean("niudata_set_imei_02", false);
    }

    public static void saveLoginInfo(LoginUserInfo info, String type) {
        if (null == info)
            return;

        SharedPreferences.Editor editor = getPrefs().edit();
        // Each field is written only when non-empty, so a blank value in a new login keeps the
        // previously saved one.
        if (!TextUtils.isEmpty(info.getNickname())) {
            editor.putString("nick_name", info.getNickname());
        }

        if (!TextUtils.isEmpty(info.getOpenId())) {
            editor.putString("openid", info.getOpenId());
        }

        if (!TextUtils.isEmpty(info.getPhone())) {
            editor.putString("phone_num", info.getPhone());
        }

        if (!TextUtils.isEmpty(info.getToken())) {
            editor.putString("user_token", info.getToken());
        }

        if (!TextUtils.isEmpty(type)) {
            editor.putString("user_type", type);
        }

        if (!TextUtils.isEmpty(info.getUserAvatar())) {
            editor.putString("avatarAddress", info.getUserAvatar());
        }

        if (!TextUtils.isEmpty(info.getUserId())) {
            editor.putString("user_id", info.getUserId());
        }

        if (!TextUtils.isEmpty(info.getGameInfo())) {
            editor.putString("game_info", info.getGameInfo());
        }

        if (!TextUtils.isEmpty(info.getInvitation())) {
            editor.putString("inviteCode", info.getInvitation());
        }

        // new_user is stored only when isLogin is "0"; any other value leaves the earlier entry
        // untouched, so this method never resets it.
        if (TextUtils.equals(info.getIsLogin(),"0")) {
            editor.putString("new_user", info.getIsLogin());
        }

        // All the puts above are committed together as one batch.
        editor.apply();
    }

    /**
     * Follows the same rule as UserInfoCache.isLoggedIn but reads storage directly, bypassing the
     * in-memory cache.
     */
    public static boolean isLoggedIn() {
        String userId = getUserId();
        return !TextUtils.isEmpty(userId);
    }

    /**
     * Removes the login keys, including wx_login_flag; inviteCode, new_user and both IMEI flags
     * are kept.
     */
    public static void clearUserInfo() {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove("wx_login_flag");
        edit.remove("user_token");
        edit.remove("phone_num");
        edit.remove("user_type");
        edit.remove("nick_name");
        edit.remove("avatarAddress");
        edit.remove("openid");
        edit.remove("user_id");
        edit.remove("game_info");
        edit.apply();
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string.
        return getPrefs().getString(key, "");
    }

    public static String getCurrentDate() {
        try {
            // Formats today's date as year-month-day with the default locale; returns null if
            // formatting throws.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            return format.format(date);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Singleton that keeps the current user's profile strings in memory, fills each one from UserPrefs
 * on first read, and clears both layers on logout.
 */
package rich;

import android.text.TextUtils;

public class UserInfoCache {
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static UserInfoCache instance = new UserInfoCache();

    private String phoneNum = "";
    private String nickName = "";
    private String avatarAddress = "";
    private String userId = "";
    private String inviteCode = "";

    private UserInfoCache() {

    }

    public static UserInfoCache getInstance() {
        return instance;
    }

    public String getUserId() {
        // An empty cached value is reloaded from storage, so a user with no stored id is looked up
        // again on every call.
        if (TextUtils.isEmpty(userId)) {
            userId = UserPrefs.getUserId();
        }

        return userId;
    }

    public String getInviteCode() {
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = UserPrefs.getInviteCode();
        }

        return inviteCode;
    }

    public String getAvatarAddress() {
        if (TextUtils.isEmpty(avatarAddress)) {
            avatarAddress = UserPrefs.getAvatarAddress();
        }

        return avatarAddress;
    }

    public String getNickName() {
        if (TextUtils.isEmpty(nickName)) {
            nickName = UserPrefs.getNickName();
        }

        return nickName;
    }

    public void clear() {
        UserPrefs.clearUserInfo();
        phoneNum = "";
        nickName = "";
        avatarAddress = "";
        userId = "";
        inviteCode = "";
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty user id, taken from memory or storage.
        return !TextUtils.isEmpty(getUserId());
    }
}

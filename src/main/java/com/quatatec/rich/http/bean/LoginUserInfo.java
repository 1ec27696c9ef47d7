/*
 * Serializable, read-only record of the logged-in user from the login answer: ids, token, profile
 * and contact fields, all held as strings and exposed through getters.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

/**
 * The logged-in user as the server's login answer carries it.
 */
public class LoginUserInfo implements Serializable {
    private String userId;
    private String token;
    private String nickname;
    private String openId;
    private String phone;
    private String userAvatar;
    /**
     * gameInfo is a single string here; this class parses no structure inside it.
     */
    private String gameInfo;
    private String invitation;
    /**
     * Login state is kept as text, not a boolean, so callers compare the string.
     */
    private String isLogin;
    private String qqNum;
    private String wechatNum;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public String getInvitation() {
        return invitation;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public String getQqNum() {
        return qqNum;
    }

    public String getWechatNum() {
        return wechatNum;
    }
}

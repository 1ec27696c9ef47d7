/*
 * Holds a WeChat user's nickname and avatar URL; getNickName reads the all-lowercase nickname
 * field.
 */
package com.quatatec.rich.utils.wx;

import java.io.Serializable;

/**
 * WeChat's user-info answer.
 */
public class WxUserInfo implements Serializable {
    private String nickname;
    private String headimgurl;

    public String getNickName() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}

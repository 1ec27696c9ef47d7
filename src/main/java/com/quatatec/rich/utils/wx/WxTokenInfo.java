/*
 * Holds the access token and openid from WeChat's OAuth token reply, exposed through getters only.
 */
package com.quatatec.rich.utils.wx;

import java.io.Serializable;

/**
 * WeChat's OAuth access-token answer.
 */
public class WxTokenInfo implements Serializable {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

/*
 * Collects startup settings such as app identity, keys, game id, channel, third-party ids and
 * display options. The chainable setters each assign one public field and return this, so a caller
 * can build the whole object in one expression. The fields are public and can also be set
 * directly. isFormal starts true and every other field starts null, 0 or false.
 */
package com.quatatec.rich.http.bean;

public class InitParam {
    public String appId;
    public String appName;
    public String appKey;
    public String appSecret;
    public String gameId;
    public String gmVersion;
    public String channel;
    /**
     * Stays true unless setFormal(false) is called.
     */
    public boolean isFormal = true;
    public String csjAppId;
    public String reYunAppKey;
    public String ylhAppId;
    public String wxAppId;
    public String umAppKey;
    public String wxSecret;
    public int screenOrientation;
    public boolean showFlowIcon;
    public InitParam setAppId(String appId){
        this.appId = appId;
        return this;
    }
    public InitParam setAppName(String appName){
        this.appName = appName;
        return this;
    }
    public InitParam setAppKey(String appKey){
        this.appKey = appKey;
        return this;
    }
    public InitParam setAppSecret(String appSecret){
        this.appSecret = appSecret;
        return this;
    }
    public InitParam setGmVersion(String gmVersion){
        this.gmVersion = gmVersion;
        return this;
    }
    /**
     * Assigns reYunAppKey even though the method name is shorter.
     */
    public InitParam setReYunkey(String reYunAppKey){
        this.reYunAppKey = reYunAppKey;
        return this;
    }

    /**
     * Stores the int as given, with no range check on the orientation value.
     */
    public InitParam setCreenOrientation(int screenOrientation){
        this.screenOrientation = screenOrientation;
        return this;
    }
    public InitParam setShowFlowIcon(boolean showIcon){
        this.showFlowIcon = showIcon;
        return this;
    }
    public InitParam setCSJAppId(String csjAppId){
        this.csjAppId = csjAppId;
        return this;
    }
    public InitParam setYLHAppId(String ylhAppId){
        this.ylhAppId = ylhAppId;
        return this;
    }
    public InitParam setWXAppId(String wxAppId){
        this.wxAppId = wxAppId;
        return this;
    }
    public InitParam setUmAppKey(String key){
        this.umAppKey = key;
        return this;
    }
    public InitParam setWXSecret(String wxSecret){
        this.wxSecret = wxSecret;
        return this;
    }
    public InitParam setGameId(String gameId){
        this.gameId = gameId;
        return this;
    }
    public InitParam setChannel(String channel){
        this.channel = channel;
        return this;
    }
    /**
     * Returns void, unlike the other setters, so no chained call can follow it and it must come
     * last or be called on its own.
     */
    public void setFormal(boolean isFormal){
        this.isFormal=isFormal;
    }
}

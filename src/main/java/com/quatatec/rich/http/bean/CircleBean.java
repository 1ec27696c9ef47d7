/*
 * Serializable, read-only data of one academy post: author avatar and nickname, text, creation
 * time and picture list, with getters and no setters.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One academy post; createTime is milliseconds since the epoch.
 */
public class CircleBean implements Serializable {
    private String avatarUrl;
    private String nickName;
    private String blogContent;
    private long createTime;
    private ArrayList<String> blogPicList;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBlogContent() {
        return blogContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Hands out the list object itself, not a copy.
     */
    public ArrayList<String> getBlogPicList() {
        return blogPicList;
    }
}

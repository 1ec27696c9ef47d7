/*
 * Serializable holder for one lucky code string, read and written through a plain getter and
 * setter.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class LuckCatMergeBean implements Serializable {
    String luckyCode;

    public String getLuckyCode() {
        return luckyCode;
    }

    public void setLuckyCode(String luckyCode) {
        this.luckyCode = luckyCode;
    }
}

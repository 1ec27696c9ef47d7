/*
 * Serializable holder for an int merge type and a cat code string. The type is kept as a raw
 * number, with no mapping or validation here.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class TopCatMergeBean implements Serializable {
    int mergeType;
    String catCode;

    public int getMergeType() {
        return mergeType;
    }

    public void setMergeType(int mergeType) {
        this.mergeType = mergeType;
    }

    public String getCatCode() {
        return catCode;
    }

    public void setCatCode(String catCode) {
        this.catCode = catCode;
    }
}

/*
 * Serializable pair of a double amount and a love code string, each with a plain getter and
 * setter, defaulting to 0 and null.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class LoveCatMergeBean implements Serializable {
    double amount;
    String loveCode;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getLoveCode() {
        return loveCode;
    }

    public void setLoveCode(String loveCode) {
        this.loveCode = loveCode;
    }
}

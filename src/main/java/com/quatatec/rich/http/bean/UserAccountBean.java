/*
 * Serializable, read-only holder of the wallet balance, total income and today's income, kept as
 * strings so no parsing or rounding happens here.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

/**
 * Account amounts, formatted by the server.
 */
public class UserAccountBean implements Serializable {
    private String walletBalance;
    private String totalIncome;
    private String todayIncome;

    public String getWalletBalance() {
        return walletBalance;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public String getTodayIncome() {
        return todayIncome;
    }
}

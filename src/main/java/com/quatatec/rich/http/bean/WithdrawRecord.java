/*
 * Serializable record of one past withdrawal: an id, an int amount, an int state, a creation time
 * kept as a string, a payment description and an int speed type. The accessors store and return
 * values without parsing, so createTime is not turned into a date here.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class WithdrawRecord implements Serializable {
    private String withdrawRecordId;
    private int amount;
    /**
     * A raw int that reads 0 until set; this class defines no values for it.
     */
    private int withdrawState;
    private String createTime;
    private String payDesc;
    private int speedType;

    public String getWithdrawRecordId() {
        return withdrawRecordId;
    }

    public void setWithdrawRecordId(String withdrawRecordId) {
        this.withdrawRecordId = withdrawRecordId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getWithdrawState() {
        return withdrawState;
    }

    public void setWithdrawState(int withdrawState) {
        this.withdrawState = withdrawState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public int getSpeedType() {
        return speedType;
    }

    public void setSpeedType(int speedType) {
        this.speedType = speedType;
    }
}

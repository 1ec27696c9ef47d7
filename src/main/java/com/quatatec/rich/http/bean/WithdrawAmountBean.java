/*
 * Describes one withdrawal option: an id, an amount and a gold amount as ints, a label, a task
 * state and a speed as ints, and a level check as a string. The fields are private and are reached
 * only through plain accessors that store and return values unchanged.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class WithdrawAmountBean implements Serializable {
    private String withdrawAmountId;
    private int amount;
    private int goldAmount;
    private String label;
    private int taskState;
    private int speed;
    /**
     * Kept as a string rather than a boolean, so its meaning depends on the text the caller sets;
     * null until set.
     */
    private String levelEnough;

    public String getWithdrawAmountId() {
        return withdrawAmountId;
    }

    public void setWithdrawAmountId(String withdrawAmountId) {
        this.withdrawAmountId = withdrawAmountId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGoldAmount() {
        return goldAmount;
    }

    public void setGoldAmount(int goldAmount) {
        this.goldAmount = goldAmount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getLevelEnough() {
        return levelEnough;
    }

    public void setLevelEnough(String levelEnough) {
        this.levelEnough = levelEnough;
    }
}

/*
 * Carries serializable activity settings, which hold only a limited-time red packet activity. That
 * activity is reached through a plain getter and setter and is null until set.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class AppActivityManager implements Serializable {
    /**
     * 限时红包
     */
    LimitRedCatActivity limitRedCatActivity;

    public LimitRedCatActivity getLimitRedCatActivity() {
        return limitRedCatActivity;
    }

    public void setLimitRedCatActivity(LimitRedCatActivity limitRedCatActivity) {
        this.limitRedCatActivity = limitRedCatActivity;
    }

    /**
     * Its defaults read as not started, with no countdown and a zero amount, whenever these fields
     * are left unset.
     */
    public static class LimitRedCatActivity implements Serializable {
        public boolean activityStart = false;
        //倒计时时长
        public int activityLimitTime = 0;
        //服务端返回的最大金额
        public double activityAmount = 0;
    }
}

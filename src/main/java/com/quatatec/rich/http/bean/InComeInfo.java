/*
 * Holds income and red cat counts. Day income is mirrored to local preferences under the key
 * GAME_DAY_INCOME, so a zero field can fall back to the last stored value. The other fields are
 * plain getters and setters.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

import rich.UserPrefs;

public class InComeInfo implements Serializable {
    private int totalRedCat;
    private float dayIncome;
    private float averageIncome;
    private int todayRedCat;
    private int totalCanUseCat;
    private float totalDayIncome;

    /**
     * A zero field is read from preferences with 0 as the default and cached, so a stored 3.5
     * returns 3.5. A nonzero field such as 2.0 is written back and returned unchanged.
     */
    public float getDayIncome() {
        if(dayIncome == 0){
            dayIncome = UserPrefs.getPrefs().getFloat("GAME_DAY_INCOME", dayIncome);
        }else if(dayIncome != 0){
            UserPrefs.getPrefs().edit().putFloat("GAME_DAY_INCOME",dayIncome).apply();
        }
        return dayIncome;
    }

    public void setDayIncome(float dayIncome) {
        this.dayIncome = dayIncome;
        // Zero is never stored, so setting 0 leaves the earlier stored value for the getter to
        // return.
        if(dayIncome != 0){
            UserPrefs.getPrefs().edit().putFloat("GAME_DAY_INCOME",dayIncome).apply();
        }
    }

    public float getTotalDayIncome() {
        return totalDayIncome;
    }

    public void setTotalDayIncome(float totalDayIncome) {
        this.totalDayIncome = totalDayIncome;
    }

    public float getAverageIncome() {
        return averageIncome;
    }

    public void setAverageIncome(float averageIncome) {
        this.averageIncome = averageIncome;
    }

    public int getTotalRedCat() {
        return totalRedCat;
    }

    public void setTotalRedCat(int totalRedCat) {
        this.totalRedCat = totalRedCat;
    }

    public int getTodayRedCat() {
        return todayRedCat;
    }

    public void setTodayRedCat(int todayRedCat) {
        this.todayRedCat = todayRedCat;
    }

    public int getTotalCanUseCat() {
        return totalCanUseCat;
    }

    public void setTotalCanUseCat(int totalCanUseCat) {
        this.totalCanUseCat = totalCanUseCat;
    }
}

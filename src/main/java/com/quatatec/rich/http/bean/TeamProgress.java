/*
 * Serializable pair of doubles for overall progress and for progress on the current day. Both are
 * stored and returned with no range check or conversion and read 0 until set.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class TeamProgress implements Serializable {
    double progress;
    double progressCurrentDay;

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public double getProgressCurrentDay() {
        return progressCurrentDay;
    }

    public void setProgressCurrentDay(double progressCurrentDay) {
        this.progressCurrentDay = progressCurrentDay;
    }
}

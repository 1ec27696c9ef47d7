/*
 * Serializable holder for a single received amount as a double, which reads 0 until set.
 */
package com.quatatec.rich.http.bean;

import java.io.Serializable;

public class RedPaketBean implements Serializable {
    double receiveAmount;

    public double getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(double receiveAmount) {
        this.receiveAmount = receiveAmount;
    }
}

/*
 * Records an amount with a long time stamp and an int id as a Serializable bean.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class DepositDataObject implements Serializable {

    int id;
    long time;
    double jumlah;

    public DepositDataObject() {
    }

    /**
     * id is not set here and stays 0 until setId; the value argument is stored in jumlah.
     */
    public DepositDataObject(long time, double value) {
        this.time = time;
        this.jumlah = value;
    }

    public int getId() {
        return id;
    }

    public double getJumlah() {
        return jumlah;
    }

    public long getTime() {
        return time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumlah(double jumlah) {
        this.jumlah = jumlah;
    }

    public void setTime(long time) {
        this.time = time;
    }

}

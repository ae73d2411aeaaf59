/*
 * Carries one record of ten fields as a plain Serializable bean; nothing here computes or checks
 * values.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping fields makes copies serialized before the change fail to deserialize.
 */
public class HistoryDataObject implements Serializable {
    int id;
    int trxid;
    long tanggal;
    double jumlah;

    double brokerage;
    String code;
    String name;
    double price;
    int quantity;
    int type;

    /**
     * Leaves every field at its Java default, 0, 0.0 or null, for callers that fill values through
     * setters.
     */
    public HistoryDataObject() {
    }

    /**
     * Sets only id, trxid, tanggal, jumlah and type; brokerage, price and quantity stay 0, and
     * code and name stay null until their setters run.
     */
    public HistoryDataObject(int id, int trxid, long tanggal, double jumlah, int type) {
        this.id = id;
        this.trxid = trxid;
        this.tanggal = tanggal;
        this.jumlah = jumlah;
        this.type = type;
    }

    public double getBrokerage() {
        return brokerage;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public double getJumlah() {
        return jumlah;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getTanggal() {
        return tanggal;
    }

    public int getTrxid() {
        return trxid;
    }

    public int getType() {
        return type;
    }

    public void setBrokerage(double brokerage) {
        this.brokerage = brokerage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumlah(double jumlah) {
        this.jumlah = jumlah;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTanggal(long tanggal) {
        this.tanggal = tanggal;
    }

    public void setTrxid(int trxid) {
        this.trxid = trxid;
    }

    public void setType(int type) {
        this.type = type;
    }
}

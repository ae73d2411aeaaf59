/*
 * Holds a watchlist's pid, update time, category label and company list, and can be stored through
 * Java serialization. For that to succeed, the CompanyObject elements in the ArrayList must be
 * serializable themselves.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchlistObject implements Serializable
{
    private int pid;
    private long updated;
    private ArrayList<CompanyObject> companyObjects;
    private String category;
    /**
     * Neither constructor sets type, so it stays 0 until setType is called.
     */
    private int type        = 0;

    public WatchlistObject(int pid,long updated,ArrayList<CompanyObject> companyObjects,String category)
    {
        this.pid = pid;
        this.updated = updated;
        this.companyObjects = companyObjects;
        this.category = category;
    }

    /**
     * Leaves companyObjects and category null and pid and updated at 0; toString then returns
     * null.
     */
    public WatchlistObject()
    {

    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this object.
     */
    public ArrayList<CompanyObject> getCompanyObjects() {
        return companyObjects;
    }

    public int getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public long getUpdated() {
        return updated;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCompanyObjects(ArrayList<CompanyObject> companyObjects) {
        this.companyObjects = companyObjects;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        return getCategory();
    }
}

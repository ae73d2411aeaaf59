/*
 * Holds one notification's fields in a Serializable bean. Nothing here parses enter_list or
 * leave_list or fetches urlImage, so their formats are set by whoever fills them.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class NotificationFBAObject implements Serializable {

    /**
     * Fixed at 11L so serialized copies stay readable across compatible field changes; changing
     * this number makes every earlier copy fail with InvalidClassException.
     */
    private static final long serialVersionUID = 11L;

    private long timeMillis;
    private String screener;
    private String enter_list;
    private String leave_list;
    private String desc;
    private String title;
    private String code;
    private String urlImage;
    private int id;

    /**
     * Leaves all fields at defaults: 0 for id and timeMillis, null for every String.
     */
    public NotificationFBAObject() {}

    /**
     * Sets seven fields; timeMillis stays 0 and screener stays null until their setters run.
     */
    public NotificationFBAObject(int id, String code, String title, String desc, String enter_list, String leave_list, String urlImage) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.desc = desc;
        this.enter_list = enter_list;
        this.leave_list = leave_list;
        this.urlImage = urlImage;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getEnter_list() {
        return enter_list;
    }

    public int getId() {
        return id;
    }

    public String getLeave_list() {
        return leave_list;
    }

    public String getScreener() {
        return screener;
    }

    /**
     * Reads 0 when setTimeMillis was never called.
     */
    public long getTimeMillis() {
        return timeMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Stores the String whole; no splitting or de-duplication of entries happens here.
     */
    public void setEnter_list(String enter_list) {
        this.enter_list = enter_list;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeave_list(String leave_list) {
        this.leave_list = leave_list;
    }

    public void setScreener(String screener) {
        this.screener = screener;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}

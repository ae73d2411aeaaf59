/*
 * A Serializable carrier of one notification's id, code, title, text, image URL and type, built
 * either in one call or empty and then through setters. NotifService reads the type to choose the
 * task that shows it.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

/**
 * A notification to show (price alert, upgrade alert, news ...); travels in Bundles and Intents.
 */
public class NotificationObject implements Serializable {
    private int id;
    private String code;
    private String title;
    private String desc;
    private String urlImage;
    /**
     * NotifService compares this with "upgrade_alert" by calling equals on it, so it must be set
     * before the object is sent there.
     */
    private String type;

    /**
     * Leaves id 0 and every text null until the setters run.
     */
    public NotificationObject() {
    }

    public NotificationObject(int id, String code, String title, String desc, String urlImage, String type) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.desc = desc;
        this.urlImage = urlImage;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setType(String type) {
        this.type = type;
    }
}

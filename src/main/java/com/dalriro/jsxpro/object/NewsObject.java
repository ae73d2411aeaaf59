/*
 * Holds one news item as ten String fields in a Serializable bean. Values are stored as given and
 * nothing is parsed, so date stays a String and link is never checked as a URL.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so field changes alter the computed one and older serialized
 * copies fail to load.
 */
public class NewsObject implements Serializable {
    String headline;
    String id;
    String story;
    String category;
    String source;
    String subject;
    String link;
    String date;
    String group;
    String img;

    public NewsObject() {
    }

    /**
     * Takes nine Strings in a row, so swapping two arguments compiles without complaint; img is
     * not a parameter and stays null until setImg runs.
     */
    public NewsObject(String headline, String id, String story, String category, String source, String subject, String link, String date, String group) {
        this.headline = headline;
        this.id = id;
        this.story = story;
        this.category = category;
        this.source = source;
        this.subject = subject;
        this.link = link;
        this.date = date;
        this.group = group;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getGroup() {
        return group;
    }

    public String getHeadline() {
        return headline;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null for objects built by either constructor unless setImg was called.
     */
    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }

    public String getStory() {
        return story;
    }

    public String getSubject() {
        return subject;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stores the date String as given; no format is enforced.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

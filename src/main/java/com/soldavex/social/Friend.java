/*
 * Plain data holder filled from a friend list answer; every field stays null until its setter
 * runs.
 */
package com.soldavex.social;

/**
 * One Facebook friend from the Graph friend list: id, name and picture url. The name also serves
 * as the username and the picture as the icon url.
 */
public class Friend {
    private String id;
    private String name;
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Alias of getName, just as getIconUrl is of getPicture. Both read the same field, so setName
     * and setPicture change them too.
     */
    public String getUsername() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIconUrl() {
        return picture;
    }
}

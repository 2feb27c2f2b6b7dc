/*
 * Plain holder for one listed game, filled by AppListManager. It stores a name, the link opened
 * when its row is tapped, an icon link, a player count and a sort priority that defaults to 0.
 */
package com.soldavex.model;

public class GameItem {
    private int priority = 0;
    private String name;
    private String url;
    private String iconUrl;
    private int players;

    public String getName() {
        return name;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getPlayers() {
        return players;
    }
}

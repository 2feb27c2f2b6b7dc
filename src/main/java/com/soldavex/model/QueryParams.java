package com.soldavex.model;

/**
 * Holds one card distributor: its id, name and value. The numbers default to -1 and the strings
 * to null until set.
 */
public class QueryParams {
    private int pageNo = -1;
    private int id = -1;
    private String name = null;
    private String value = null;

    public int getId() {
        return id;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

package com.soldavex.model;

/**
 * Paging and date-range filter. The page numbers default to -1 and the dates to null until set.
 */
public class QueryParams {
    private int pageNo = -1;
    private int pageCount = -1;
    private String startDate = null;
    private String endDate = null;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

package com.ce.sdk.domain;

/**
 * Stand-in for the SDK's paging of a list request and reply (not available outside the SDK): how
 * many items a page holds, and which page.
 */
public class Paging {
    private int count;
    private int currentPage;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}

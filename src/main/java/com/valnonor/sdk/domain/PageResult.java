package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of one page of a paged list: its rows, this page's number and the page count.
 */
public class PageResult<T> {

    private List<T> lists;
    private int now_page;
    private int total_page;

    public List<T> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}

package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of one page of news and guides.
 */
public class StrategyResult {

    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    /**
     * pic is empty for rows without a picture.
     */
    public static class ListsBean {

        private String pic;
        private String post_title;
        private String tag;
        private String url;

        public String getPic() {
            return pic;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }
    }
}

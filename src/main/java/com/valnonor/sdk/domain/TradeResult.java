package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of one page of account trades.
 */
public class TradeResult {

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
     * devicetype: 1 = Android, 0 = iOS.
     */
    public static class ListsBean {

        private int devicetype;
        private String gamename;
        private String pic1;
        private String prices;
        private String server;
        private String time;
        private String title;

        public int getDevicetype() {
            return devicetype;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getPrices() {
            return prices;
        }

        public String getServer() {
            return server;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }
    }
}

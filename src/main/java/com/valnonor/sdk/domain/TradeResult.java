/*
 * Gson fills each trade row into ListsBean by matching the reply's keys to field names, and the
 * paging fields come from PageResult. The fields have only getters, so Gson alone sets them. A key
 * absent from the reply leaves its field null, or 0 for devicetype.
 */
package com.valnonor.sdk.domain;

/**
 * Gson model of one page of account trades.
 */
public class TradeResult extends PageResult<TradeResult.ListsBean> {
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

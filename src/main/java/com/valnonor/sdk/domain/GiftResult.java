package com.valnonor.sdk.domain;

/**
 * Gson model of one page of gift packs.
 */
public class GiftResult extends PageResult<GiftResult.ListsBean> {
    /**
     * getstatus is 1 once the user has claimed the pack, and code then holds the claimed code.
     * Both are also set locally after a claim.
     */
    public static class ListsBean {

        private String code;
        private String excerpt;
        private int getstatus;
        private int id;
        private String name;
        private String part_num;
        private String percentage;

        public String getCode() {
            return code;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public int getGetstatus() {
            return getstatus;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPart_num() {
            return part_num;
        }

        public String getPercentage() {
            return percentage;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }
    }
}

package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of the pay ways offered for a price: a message and one row per way.
 */
public class PayWayResult {

    private List<DataBean> data;
    private String msg;

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * yue is the balance, present only for the platform coin way. selected is local list state,
     * not part of the reply.
     */
    public static class DataBean {

        private String amount;
        private String amount_str;
        private String discount;
        private String icon;
        private String money_str;
        private String name;
        private String paytype;
        private transient boolean selected;
        private String yue;

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }

        public String getDiscount() {
            return discount;
        }

        public String getIcon() {
            return icon;
        }

        public String getMoney_str() {
            return money_str;
        }

        public String getName() {
            return name;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getYue() {
            return yue;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

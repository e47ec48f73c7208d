package com.valnonor.sdk.domain;

/**
 * Gson model of the price calculation reply. Only the "data" object is mapped.
 */
public class CalculateResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        // amount is the value sent on with the order, amount_str the text shown
        private String amount;
        private String amount_str;

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }
    }
}

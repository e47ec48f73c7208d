/*
 * Gson-mapped holder for a response whose payload sits under a "data" key; DataBean carries eight
 * plain values and one list, each read and written through a bare getter and setter with no checks
 * or conversion.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class InfoResult {

    /**
     * Stays null when the JSON has no "data" key, so callers must check it before calling DataBean
     * getters.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        // Short field names are the JSON keys used by Gson
        String autologin;
        String f;
        String g;
        String l;
        String s;
        /**
         * Primitive doubles: when a key is absent Gson leaves them at 0.0, so a zero can't be told
         * apart from a missing value.
         */
        double up_level;
        double up_money;
        /**
         * Null, not empty, when the key is absent; holds boxed Doubles read from a JSON number
         * array.
         */
        List<Double> up_money_array;

        public String getAutologin() {
            return autologin;
        }

        public String getF() {
            return f;
        }

        public String getG() {
            return g;
        }

        public String getL() {
            return l;
        }

        public String getS() {
            return s;
        }

        public double getUp_level() {
            return up_level;
        }

        public double getUp_money() {
            return up_money;
        }

        public List<Double> getUp_money_array() {
            return up_money_array;
        }

        public void setAutologin(String autologin) {
            this.autologin = autologin;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setG(String g) {
            this.g = g;
        }

        public void setL(String l) {
            this.l = l;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setUp_level(double up_level) {
            this.up_level = up_level;
        }

        public void setUp_money(double up_money) {
            this.up_money = up_money;
        }

        public void setUp_money_array(List<Double> up_money_array) {
            this.up_money_array = up_money_array;
        }
    }
}

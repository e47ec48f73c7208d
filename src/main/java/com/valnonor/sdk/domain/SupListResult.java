package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of the sub-account list: one row per sub-account with its username and nickname.
 */
public class SupListResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String nickname;
        private String username;

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }
    }
}

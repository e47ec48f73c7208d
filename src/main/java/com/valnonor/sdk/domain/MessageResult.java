package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of one page of messages: "a" is 1 while the page has rows (in "c"), otherwise "b"
 * holds the message to show.
 */
public class MessageResult {

    // Short field names are the JSON keys used by Gson
    private int a;
    private String b;
    private List<CBean> c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String addtime;
        private String content;
        private String title;
        private String url;

        public String getAddtime() {
            return addtime;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}

/*
 * Gson target for a nested response: two top-level strings plus an object under "c" that groups
 * game info, one post, a list of posts, a title block and user info. Every level is a plain bean
 * whose getters return exactly what Gson set, so a missing key shows up as null for objects and
 * strings and as 0 for ints. PostBean is reused for both the single post and the list entries, and
 * no level applies validation.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class WindowResult {

    // Short field names are the JSON keys used by Gson
    private String a;
    private String b;
    /**
     * Null when the response has no "c" object; every nested bean is reached through it, so
     * callers check it first.
     */
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    /**
     * Groups five optional sections; each one is null on its own when its key is missing,
     * independent of the others.
     */
    public static class CBean {

        private GinfoBean ginfo;
        /**
         * The single "post" and each element of "posts" share PostBean, so both read the keys
         * t_desc, t_title and url.
         */
        private PostBean post;
        /**
         * Null when the key is absent and empty when the JSON array is empty; element order
         * follows the JSON array.
         */
        private List<PostBean> posts;
        private TinfoBean tinfo;
        private UinfoBean uinfo;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public PostBean getPost() {
            return post;
        }

        public List<PostBean> getPosts() {
            return posts;
        }

        public TinfoBean getTinfo() {
            return tinfo;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public void setGinfo(GinfoBean ginfo) {
            this.ginfo = ginfo;
        }

        public void setPost(PostBean post) {
            this.post = post;
        }

        public void setPosts(List<PostBean> posts) {
            this.posts = posts;
        }

        public void setTinfo(TinfoBean tinfo) {
            this.tinfo = tinfo;
        }

        public void setUinfo(UinfoBean uinfo) {
            this.uinfo = uinfo;
        }

        /**
         * Fields map by exact name, including the underscore in content_copy; gid, p and u are
         * ints that default to 0 when absent.
         */
        public static class GinfoBean {

            private String content_copy;
            private String fanli;
            private String gamename;
            private int gid;
            private int p;
            private String qun;
            private int u;

            public String getContent_copy() {
                return content_copy;
            }

            public String getFanli() {
                return fanli;
            }

            public String getGamename() {
                return gamename;
            }

            public int getGid() {
                return gid;
            }

            public int getP() {
                return p;
            }

            public String getQun() {
                return qun;
            }

            public int getU() {
                return u;
            }

            public void setContent_copy(String content_copy) {
                this.content_copy = content_copy;
            }

            public void setFanli(String fanli) {
                this.fanli = fanli;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setGid(int gid) {
                this.gid = gid;
            }

            public void setP(int p) {
                this.p = p;
            }

            public void setQun(String qun) {
                this.qun = qun;
            }

            public void setU(int u) {
                this.u = u;
            }
        }

        /**
         * Every field here is a String, so money keeps the text of the JSON value and any
         * arithmetic on it needs parsing by the caller.
         */
        public static class UinfoBean {

            private String avatar;
            private String id_card;
            private String mobile;
            private String money;
            private String nicename;

            public String getAvatar() {
                return avatar;
            }

            public String getId_card() {
                return id_card;
            }

            public String getMobile() {
                return mobile;
            }

            public String getMoney() {
                return money;
            }

            public String getNicename() {
                return nicename;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setNicename(String nicename) {
                this.nicename = nicename;
            }
        }

        /**
         * Shares t_desc and t_title with TinfoBean but adds url instead of t_button; the two are
         * separate types, so a value of one can't be passed where the other is expected.
         */
        public static class PostBean {

            private String t_desc;
            private String t_title;
            private String url;

            public String getT_desc() {
                return t_desc;
            }

            public String getT_title() {
                return t_title;
            }

            public String getUrl() {
                return url;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Holds the t_title, t_desc and t_button strings read from the "tinfo" key.
         */
        public static class TinfoBean {

            private String t_button;
            private String t_desc;
            private String t_title;

            public String getT_button() {
                return t_button;
            }

            public String getT_desc() {
                return t_desc;
            }

            public String getT_title() {
                return t_title;
            }

            public void setT_button(String t_button) {
                this.t_button = t_button;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }
        }
    }
}

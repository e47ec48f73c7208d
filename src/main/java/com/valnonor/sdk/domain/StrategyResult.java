package com.valnonor.sdk.domain;

/**
 * Gson model of one page of news and guides.
 */
public class StrategyResult extends PageResult<StrategyResult.ListsBean> {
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

package com.valnonor.sdk.domain;

/**
 * Gson model of one page of the server opening schedule.
 */
public class ScheduleResult extends PageResult<ScheduleResult.ListsBean> {
    public static class ListsBean {

        private String day;
        private String hour;
        private String servername;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}

/*
 * Holds the followed-users answer in three nested levels: the outer code, info and datas, then
 * datas holding one list, then one entry per followed user with four string fields. Nothing here
 * checks values, so any level can be null when the answer lacks it.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * The users I follow.
 */
public class AttentionModel {

    /**
     * Reads as 0 when never set, since int fields default to 0.
     */
    private int return_code;
    private String return_info;
    private DatasBean datas;

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_info() {
        return return_info;
    }

    public void setReturn_info(String return_info) {
        this.return_info = return_info;
    }

    public DatasBean getDatas() {
        return datas;
    }

    public void setDatas(DatasBean datas) {
        this.datas = datas;
    }

    public static class DatasBean {

        /**
         * Null until set, which is not the same as an empty list; code walking it needs a null
         * check first.
         */
        private List<ListsBean> lists;

        public List<ListsBean> getLists() {
            return lists;
        }

        public void setLists(List<ListsBean> lists) {
            this.lists = lists;
        }

        public static class ListsBean {

            private String followuid;
            private String fusername;
            private String iconurl;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            public String getFollowuid() {
                return followuid;
            }

            public void setFollowuid(String followuid) {
                this.followuid = followuid;
            }

            public String getFusername() {
                return fusername;
            }

            public void setFusername(String fusername) {
                this.fusername = fusername;
            }

            public String getIconurl() {
                return iconurl;
            }

            public void setIconurl(String iconurl) {
                this.iconurl = iconurl;
            }

            /**
             * Returned as the raw string; turning it into a time needs parsing, e.g.
             * Long.parseLong, which throws NumberFormatException on non-digits.
             */
            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }
        }
    }
}

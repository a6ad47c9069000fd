/*
 * Holds one user's page: a status code and text, then under datas the profile as a UserInfo and a
 * list of feed entries, each with a title and a date. Nothing is worked out here; the classes only
 * keep what is set.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * A user's profile and recent doings.
 */
public class PersonDynamicModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set, and ucresult and feeds inside it may also be null.
     */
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
         * This is the same UserInfo type that LoginModel holds in datas, so code that handles one
         * can take the other.
         */
        private UserInfo ucresult;
        private List<FeedsBean> feeds;

        public UserInfo getUcresult() {
            return ucresult;
        }

        public void setUcresult(UserInfo ucresult) {
            this.ucresult = ucresult;
        }

        /**
         * Returns the stored list itself, in the order it was given. It may be null or empty, so
         * check before reading entries.
         */
        public List<FeedsBean> getFeeds() {
            return feeds;
        }

        public void setFeeds(List<FeedsBean> feeds) {
            this.feeds = feeds;
        }

        public static class FeedsBean {

            /**
             * What the user did.
             */
            private String title;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }
        }
    }
}

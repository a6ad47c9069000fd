/*
 * Holds the answer for a single message: a status code and text, then under datas one ListBean
 * with the title, body and date. The beans only store what they are given. Nothing is parsed or
 * checked, so the date stays a string of digits until a caller converts it.
 */
package com.milevia.bbs.model;

/**
 * One message.
 */
public class MessageDetailModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set, and the ListBean inside it may also be null. Check both before reaching
     * getTitle or getMessage.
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
         * One message, despite the name.
         */
        private ListBean list;

        public ListBean getList() {
            return list;
        }

        public void setList(ListBean list) {
            this.list = list;
        }

        public static class ListBean {

            private String title;
            /**
             * The body text exactly as it was set; no formatting is applied here.
             */
            private String message;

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

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            /**
             * The date is text. Multiply its parsed value by 1000 to get Java milliseconds, so
             * "60" gives 60000.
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

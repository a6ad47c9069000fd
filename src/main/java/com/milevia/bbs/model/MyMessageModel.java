/*
 * Holds the message overview: one row per category, each with its type, latest message, date and
 * unread count. The rows sit in a LinkedHashMap keyed by category, so iteration follows insertion
 * order. The getter widens the map to Map, while the setter still requires a LinkedHashMap, so
 * whoever fills the model must hand over that class.
 */
package com.milevia.bbs.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Message categories with their latest message and unread count.
 */
public class MyMessageModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set.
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
         * Keyed by category; a LinkedHashMap, so the rows keep the answer's order.
         */
        private LinkedHashMap<String, ListBean> list;

        /**
         * Returns the stored map itself, typed as Map, and iterating it follows the
         * LinkedHashMap's insertion order.
         */
        public Map<String, ListBean> getList() {
            return list;
        }

        /**
         * Only a LinkedHashMap is accepted, which keeps the rows in the order they were inserted.
         */
        public void setList(LinkedHashMap<String, ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * "dolike", "follow", "comment" or "system".
             */
            private String type;

            /**
             * The latest message of the category.
             */
            private String message;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            /**
             * Unread count as a String; "0" hides the badge.
             */
            private String count;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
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

            /**
             * Returns the count as stored, for example "3". Integer.parseInt turns it into a
             * number and throws on null or on text that is not digits.
             */
            public String getCount() {
                return count;
            }

            /**
             * Stored as given. A null count stays null and is not equal to "0".
             */
            public void setCount(String count) {
                this.count = count;
            }
        }
    }
}

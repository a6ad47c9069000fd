/*
 * Holds the list of poets. datas is a list whose entries each carry a list of poets (sons), each
 * with a poet id, name, description and pinyin. setSortList derives a one-letter index key from
 * the pinyin and writes it into sortLetters. sortLetters has no plain setter, so that method is
 * the only way the field gets a value. Until it is called, getSortLetters returns null.
 */
package com.milevia.bbs.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Poets, read from the first entry of datas.
 */
public class PoetryAuthorModel {

    private int return_code;
    private String return_info;
    /**
     * An empty list has no first entry, and calling get(0) on it throws IndexOutOfBoundsException.
     */
    private List<DatasBean> datas;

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

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public static class DatasBean {

        /**
         * The poets in the order given; no sorting happens in this class.
         */
        private List<SonsBean> sons;

        public List<SonsBean> getSons() {
            return sons;
        }

        public void setSons(List<SonsBean> sons) {
            this.sons = sons;
        }

        public static class SonsBean {

            private String authorid;
            private String name;
            private String desc;

            /**
             * Pinyin of the name; its first letter sorts the list.
             */
            private String pingyin;

            /**
             * Index letter, worked out by setSortList.
             */
            private String sortLetters;

            public String getAuthorid() {
                return authorid;
            }

            public void setAuthorid(String authorid) {
                this.authorid = authorid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getPingyin() {
                return pingyin;
            }

            public void setPingyin(String pingyin) {
                this.pingyin = pingyin;
            }

            public String getSortLetters() {
                return sortLetters;
            }

            /**
             * Works out the index letter of the bean from its pinyin: the first letter in upper case, or "#"
             * when that is no letter A-Z.
             */
            public void setSortList(SonsBean bean) {
                // Takes only the first character, so "zhang" gives "Z". A null or empty pinyin
                // gives "", which then fails the match below.
                String first = TextUtils.isEmpty(bean.pingyin) ? "" : bean.pingyin.substring(0, 1).toUpperCase();
                // Only a single upper-case letter A-Z passes. Anything else gives "#": for example
                // "3x" gives "3", which is not A-Z. The result is written to the bean passed in,
                // which need not be this one.
                bean.sortLetters = first.matches("[A-Z]") ? first : "#";
            }
        }
    }
}

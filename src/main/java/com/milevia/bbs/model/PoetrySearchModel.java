/*
 * Holds a status code, a message and one wrapper object whose only field is a list of entries,
 * each with an id, title, author, dynasty name, description and a type. Unlike
 * PoetryProductionModel, datas here is a single object, so the list sits one level deeper, under
 * datas.poetry_list. Nothing is checked or converted on the way in or out.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Poetry search results.
 */
public class PoetrySearchModel {

    /**
     * Stays 0 when never set, which a test for 1 reads as a failure.
     */
    private int return_code;
    private String return_info;
    /**
     * A single object, not a list; it is null until set, so getDatas().getPoetry_list() needs a
     * null check at both steps.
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

        private List<PoetryListBean> poetry_list;

        public List<PoetryListBean> getPoetry_list() {
            return poetry_list;
        }

        public void setPoetry_list(List<PoetryListBean> poetry_list) {
            this.poetry_list = poetry_list;
        }

        public static class PoetryListBean {

            /**
             * Kept as a String rather than a number, so an id with leading zeros or non-digit
             * characters passes through unchanged.
             */
            private String poetry_id;
            private String title;
            private String author;
            private String dynasty_name;
            private String poetry_desc;

            /**
             * "video", "audio" or "text"; never null.
             */
            private String type;

            public String getPoetry_id() {
                return poetry_id;
            }

            public void setPoetry_id(String poetry_id) {
                this.poetry_id = poetry_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getDynasty_name() {
                return dynasty_name;
            }

            public void setDynasty_name(String dynasty_name) {
                this.dynasty_name = dynasty_name;
            }

            public String getPoetry_desc() {
                return poetry_desc;
            }

            public void setPoetry_desc(String poetry_desc) {
                this.poetry_desc = poetry_desc;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}

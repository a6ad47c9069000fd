/*
 * Holds every poetry category in one flat list under datas, each with a tag id, a tag name and a
 * status. In PoetryDynastyModel the category type sits on a group. Here it sits on each entry, in
 * status.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * All poetry categories.
 */
public class PoetryMoreModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set, and poetry_list inside it may also be null.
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
             * The tag id is kept as text, so compare it with equals.
             */
            private String tagid;
            private String tagname;

            /**
             * Category type handed on to the poem list.
             */
            private String status;

            public String getTagid() {
                return tagid;
            }

            public void setTagid(String tagid) {
                this.tagid = tagid;
            }

            public String getTagname() {
                return tagname;
            }

            public void setTagname(String tagname) {
                this.tagname = tagname;
            }

            /**
             * Despite its name, this returns the category type that goes on to the poem list.
             */
            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}

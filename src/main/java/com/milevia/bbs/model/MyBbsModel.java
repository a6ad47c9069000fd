/*
 * Holds one user's threads: a status code and text, then under datas a map from an Integer index
 * to a thread. Each thread has its forum and thread ids, author id and name, type names, subject,
 * view count, date and image addresses, all stored without parsing. The layout matches the thread
 * in ForumSearchModel, except that typenames takes the place of forumname. Code that reads the
 * shared fields can therefore treat both models alike.
 */
package com.milevia.bbs.model;

import java.util.List;
import java.util.Map;

/**
 * A user's threads.
 */
public class MyBbsModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set, so check it before calling getList.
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
         * Object keyed "0", "1", ...; shown in key order.
         */
        private Map<Integer, ListBean> list;

        /**
         * Returns the same map object that was set, so a caller that changes it changes the model.
         */
        public Map<Integer, ListBean> getList() {
            return list;
        }

        public void setList(Map<Integer, ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private String fid;
            private String tid;
            private String authorid;
            /**
             * The type names are kept as one string; they are not split here.
             */
            private String typenames;
            private String subject;
            private String author;
            /**
             * The view count is text, so "10" sorts before "9" in a plain string comparison. Parse
             * it before comparing or adding.
             */
            private String views;
            private String dateline;
            /**
             * This may be null or empty, so test for both before reading an entry.
             */
            private List<String> images;

            public String getFid() {
                return fid;
            }

            public void setFid(String fid) {
                this.fid = fid;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getAuthorid() {
                return authorid;
            }

            public void setAuthorid(String authorid) {
                this.authorid = authorid;
            }

            public String getTypenames() {
                return typenames;
            }

            public void setTypenames(String typenames) {
                this.typenames = typenames;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getViews() {
                return views;
            }

            public void setViews(String views) {
                this.views = views;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }
        }
    }
}

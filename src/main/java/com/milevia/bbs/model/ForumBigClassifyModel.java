/*
 * Holds the module list of one forum category: a status pair plus datas.sons, where each SonsBean
 * describes one module with its id, name, moderators, image, post counts and newest thread. Every
 * module field is a String, even the counts and the time, so text views can take them as they are
 * while any arithmetic or comparison must parse them first. isCouplet is text as well, so a check
 * has to compare it with "1" and not with the number 1.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * The modules of one forum category.
 */
public class ForumBigClassifyModel {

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
         * Stays null until setSons runs.
         */
        private List<SonsBean> sons;

        public List<SonsBean> getSons() {
            return sons;
        }

        public void setSons(List<SonsBean> sons) {
            this.sons = sons;
        }

        /**
         * A separate type from ForumModel's SonsBean, which carries only fid, name and isCouplet;
         * the two are not interchangeable even though they share a name.
         */
        public static class SonsBean {

            private String fid;
            private String name;
            private String moderators;
            private String img;
            /**
             * todayposts and posts are counts as text: "12" must be parsed, for example with
             * Integer.parseInt, before adding, and a non-numeric value throws
             * NumberFormatException at that point.
             */
            private String todayposts;
            private String posts;
            private String last_thread_author;
            /**
             * The newest thread's author and time are kept as given; this class sets no format for
             * the time.
             */
            private String last_thread_time;

            /**
             * "1" for a couplet module.
             */
            private String isCouplet;

            public String getFid() {
                return fid;
            }

            public void setFid(String fid) {
                this.fid = fid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getModerators() {
                return moderators;
            }

            public void setModerators(String moderators) {
                this.moderators = moderators;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getTodayposts() {
                return todayposts;
            }

            public void setTodayposts(String todayposts) {
                this.todayposts = todayposts;
            }

            public String getPosts() {
                return posts;
            }

            public void setPosts(String posts) {
                this.posts = posts;
            }

            public String getLast_thread_author() {
                return last_thread_author;
            }

            public void setLast_thread_author(String last_thread_author) {
                this.last_thread_author = last_thread_author;
            }

            public String getLast_thread_time() {
                return last_thread_time;
            }

            public void setLast_thread_time(String last_thread_time) {
                this.last_thread_time = last_thread_time;
            }

            public String getIsCouplet() {
                return isCouplet;
            }

            public void setIsCouplet(String isCouplet) {
                this.isCouplet = isCouplet;
            }
        }
    }
}

/*
 * Holds the forum home answer: a status pair, four site totals, and a category list in which each
 * CatlistBean names one category and nests its modules as SonsBean. Data runs from datas to
 * catlist to sons, every level is a plain holder with no logic, and any list that is never set
 * stays null. A module here carries only fid, name and isCouplet, while ForumBigClassifyModel's
 * module type also carries counts and last-thread data.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Forum home: post counts and the categories with their modules.
 */
public class ForumModel {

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

    /**
     * The counts are Strings: they go straight into TextViews.
     */
    public static class DatasBean {

        /**
         * Post counts for today, yesterday and overall, plus the user total; like every field here
         * they are Strings.
         */
        private String todayposts;
        private String yesterdayposts;
        private String allposts;
        private String alluser;
        private List<CatlistBean> catlist;

        public String getTodayposts() {
            return todayposts;
        }

        public void setTodayposts(String todayposts) {
            this.todayposts = todayposts;
        }

        public String getYesterdayposts() {
            return yesterdayposts;
        }

        public void setYesterdayposts(String yesterdayposts) {
            this.yesterdayposts = yesterdayposts;
        }

        public String getAllposts() {
            return allposts;
        }

        public void setAllposts(String allposts) {
            this.allposts = allposts;
        }

        public String getAlluser() {
            return alluser;
        }

        public void setAlluser(String alluser) {
            this.alluser = alluser;
        }

        public List<CatlistBean> getCatlist() {
            return catlist;
        }

        public void setCatlist(List<CatlistBean> catlist) {
            this.catlist = catlist;
        }

        /**
         * One category: fid and name identify it, and moderators is a single String rather than a
         * list.
         */
        public static class CatlistBean {

            private String fid;
            private String name;
            private String moderators;
            private List<SonsBean> sons;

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

            public List<SonsBean> getSons() {
                return sons;
            }

            public void setSons(List<SonsBean> sons) {
                this.sons = sons;
            }

            /**
             * Has its own fid, separate from the fid of the enclosing CatlistBean; isCouplet is a
             * String here, whereas ForumModuleDetailModel's thread holds it as an int.
             */
            public static class SonsBean {

                private String fid;
                private String name;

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

                public String getIsCouplet() {
                    return isCouplet;
                }

                public void setIsCouplet(String isCouplet) {
                    this.isCouplet = isCouplet;
                }
            }
        }
    }
}

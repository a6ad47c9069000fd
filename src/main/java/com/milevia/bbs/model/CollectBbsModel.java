/*
 * Holds the favourite-threads answer, nested as datas, favoriteList and a thread list, plus static
 * helpers that drive edit-mode selection over that list. Each thread entry keeps a local
 * isSelectAll flag: selectAll and setAllUnSelect write it across the list in place, isSelect scans
 * for any set flag, and setSelect returns the flipped value of one entry without storing it, so
 * the caller must pass the result to setSelectAll. The icon helper forwards to PoetryClassifyModel
 * unchanged.
 */
package com.milevia.bbs.model;

import android.widget.ImageView;


import java.util.List;

/**
 * My favourite threads.
 */
public class CollectBbsModel {

    /**
     * An int, so 0 when never set.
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

        private FavoriteListBean favoriteList;

        public FavoriteListBean getFavoriteList() {
            return favoriteList;
        }

        public void setFavoriteList(FavoriteListBean favoriteList) {
            this.favoriteList = favoriteList;
        }

        public static class FavoriteListBean {

            /**
             * Null until set; the helpers below throw NullPointerException if passed null.
             */
            private List<ThreadBean> thread;

            public List<ThreadBean> getThread() {
                return thread;
            }

            public void setThread(List<ThreadBean> thread) {
                this.thread = thread;
            }

            public static class ThreadBean {

                private String fid;
                private String tid;
                private String authorid;
                private String typenames;
                private String subject;
                private String author;
                private String views;
                private String dateline;
                /**
                 * Null until set; reading a first image needs a null and size check.
                 */
                private List<String> images;

                /**
                 * Edit-mode selection; not from the server.
                 */
                private boolean isSelectAll;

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

                /**
                 * A string, so sorting or summing views needs Integer.parseInt, which throws on
                 * non-digits.
                 */
                public String getViews() {
                    return views;
                }

                public void setViews(String views) {
                    this.views = views;
                }

                /**
                 * Raw string as received; no parsing happens in this class.
                 */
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

                /**
                 * False for every freshly built entry, since boolean fields default to false.
                 */
                public boolean isSelectAll() {
                    return isSelectAll;
                }

                public void setSelectAll(boolean selectAll) {
                    isSelectAll = selectAll;
                }
            }
        }
    }

    /**
     * Sets the checked or unchecked icon and returns the flag unchanged, as PoetryClassifyModel does.
     */
    public static boolean checkItem(boolean isSelect, ImageView ivCheck) {
        // Same delegation as the article and poem models, so the icon rule stays in one place.
        return PoetryClassifyModel.checkItem(isSelect, ivCheck);
    }

    /**
     * 全选的操作
     */
    public static boolean selectAll(List<DatasBean.FavoriteListBean.ThreadBean> list) {
        // Writes true into every entry in place; a null list throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(true);
        }
        // Always true, also for an empty list where nothing was written.
        return true;
    }

    //全部取消选中状态
    public static void setAllUnSelect(List<DatasBean.FavoriteListBean.ThreadBean> list) {
        // Clears each flag in place; with an empty list the loop never runs.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(false);
        }
    }

    /**
     * 单选状态：返回该项切换后的状态
     */
    public static boolean setSelect(int position, List<DatasBean.FavoriteListBean.ThreadBean> list) {
        // Only reads: a currently unselected entry gives true, a selected one false. Position must
        // be in 0..size-1 or get throws IndexOutOfBoundsException.
        return !list.get(position).isSelectAll();
    }

    /**
     * 用于判断是否有被选过的项目
     */
    public static boolean isSelect(List<DatasBean.FavoriteListBean.ThreadBean> list) {
        for (int i = 0; i < list.size(); i++) {
            // Returns at the first marked entry, so flags true, false, false stop at index 0; an
            // all-false or empty list reaches false.
            if (list.get(i).isSelectAll()) {
                return true;
            }
        }
        return false;
    }
}

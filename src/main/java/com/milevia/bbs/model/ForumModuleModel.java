/*
 * Holds one page of a forum module's thread list together with its pinned threads, plus static
 * helpers for the edit mode of the thread history list. A ForumThreadlistBean is both a list row
 * and, through ORMLite annotations, a row of a local table, so setImages copies up to three image
 * addresses into stored columns. The helpers work only on each bean's isSelectAll flag: selectAll
 * and setAllUnSelect set every flag, setSelect computes a flipped value without storing it, and
 * selectList gathers the tid of every flagged bean. All of them mirror the same helpers kept for
 * articles.
 */
package com.milevia.bbs.model;

import android.widget.ImageView;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread list of a forum module with its sticky threads; its ForumThreadlistBean is also the
 * table of the thread browsing history.
 */
public class ForumModuleModel {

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
         * Page number of this answer; 1 replaces the list.
         */
        private int page;

        /**
         * Stays null until setForum_threadlist runs; the same holds for stickyList.
         */
        private List<ForumThreadlistBean> forum_threadlist;
        private List<StickyListBean> stickyList;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public List<ForumThreadlistBean> getForum_threadlist() {
            return forum_threadlist;
        }

        public void setForum_threadlist(List<ForumThreadlistBean> forum_threadlist) {
            this.forum_threadlist = forum_threadlist;
        }

        public List<StickyListBean> getStickyList() {
            return stickyList;
        }

        public void setStickyList(List<StickyListBean> stickyList) {
            this.stickyList = stickyList;
        }

        /**
         * Pinned entries carry only ids and a subject; unlike ForumThreadlistBean they have no
         * table annotation, so they are not a history row type.
         */
        public static class StickyListBean {

            private String fid;
            private String tid;
            private String authorid;
            private String subject;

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

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }
        }

        /**
         * One thread of a module list; also a row of the local history table "thread".
         */
        @DatabaseTable(tableName = "thread")
        public static class ForumThreadlistBean {

            /**
             * Primary key of the table.
             */
            @DatabaseField(id = true)
            private String tid;

            @DatabaseField
            private String fid;

            @DatabaseField
            private String authorid;

            @DatabaseField
            private String typenames;

            @DatabaseField
            private String subject;

            @DatabaseField
            private String author;

            @DatabaseField
            private String views;

            /**
             * A date ready to show.
             */
            @DatabaseField
            private String dateline;

            /**
             * Not a column; setting it fills imgOne..imgThree, which are.
             */
            private List<String> images;

            /**
             * No setters exist for imgOne..imgThree; in this class only setImages writes them, and
             * ORMLite sets the fields directly when it reads a row.
             */
            @DatabaseField
            private String imgOne;

            @DatabaseField
            private String imgTwo;

            @DatabaseField
            private String imgThree;

            /**
             * Not persisted: the edit-mode selection of the history list.
             */
            private boolean isSelectAll;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getFid() {
                return fid;
            }

            public void setFid(String fid) {
                this.fid = fid;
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

            /**
             * Null on a bean read back from the table, because only the three addresses were
             * stored; history rows are shown through getImgOne..getImgThree.
             */
            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                // Keeps the caller's list reference, so later edits to that list show here but do
                // not update the three columns.
                this.images = images;
                // 历史记录只保存前三张图片的地址，读回时就有 imgOne..imgThree
                imgOne = images != null && images.size() > 0 ? images.get(0) : null;
                imgTwo = images != null && images.size() > 1 ? images.get(1) : null;
                imgThree = images != null && images.size() > 2 ? images.get(2) : null;
            }

            public String getImgOne() {
                return imgOne;
            }

            public String getImgTwo() {
                return imgTwo;
            }

            public String getImgThree() {
                return imgThree;
            }

            /**
             * false on each new bean and on each row read from the table, since the flag is not
             * stored.
             */
            public boolean isSelectAll() {
                return isSelectAll;
            }

            public void setSelectAll(boolean selectAll) {
                isSelectAll = selectAll;
            }
        }
    }

    /**
     * Sets the checked or unchecked icon and returns the flag unchanged, as PoetryClassifyModel does.
     */
    public static boolean checkItem(boolean isSelect, ImageView ivCheck) {
        return PoetryClassifyModel.checkItem(isSelect, ivCheck);
    }

    /**
     * 全选的操作
     */
    public static boolean selectAll(List<DatasBean.ForumThreadlistBean> list) {
        // A null list throws NullPointerException; an empty one is left as it is and true is still
        // returned.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(true);
        }
        // Always true, even for an empty list.
        return true;
    }

    //全部取消选中状态
    public static void setAllUnSelect(List<DatasBean.ForumThreadlistBean> list) {
        // Clears every flag, so selectList on this list then returns an empty list.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(false);
        }
    }

    /**
     * 单选状态：返回该项切换后的状态
     */
    public static boolean setSelect(int position, List<DatasBean.ForumThreadlistBean> list) {
        // Does not touch the bean: the caller stores the result with setSelectAll. A bean holding
        // true gives false; a position outside 0..size-1 throws IndexOutOfBoundsException for a
        // standard List.
        return !list.get(position).isSelectAll();
    }

    /**
     * 选中项目的tid，list集合的形式
     */
    public static List<String> selectList(List<DatasBean.ForumThreadlistBean> list) {
        // A new list in bean order; flagged beans that share a tid add it once each.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelectAll()) {
                ids.add(list.get(i).getTid());
            }
        }
        return ids;
    }
}

/*
 * Holds one page of a category's article list, with its paging data and banner slides, plus static
 * helpers for the history list's edit mode. An ArticleListBean is both a list row and, through
 * ORMLite annotations, a row of a local table, so setImgs copies up to three image addresses into
 * stored columns. The static helpers all work on each bean's isSelectAll flag: selectAll and
 * setAllUnSelect set every flag, setSelect only computes a flipped value, and selectList collects
 * the article_id of every flagged bean.
 */
package com.milevia.bbs.model;

import android.widget.ImageView;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Article list of one home category, with its banner; its ArticleListBean is also the
 * table of the article browsing history.
 */
public class CoupletInfoModel {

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

        private List<ArticleListBean> article_list;
        private PageBean page;
        private List<BannerBean> banner;

        public List<ArticleListBean> getArticle_list() {
            return article_list;
        }

        public void setArticle_list(List<ArticleListBean> article_list) {
            this.article_list = article_list;
        }

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public List<BannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }

        /**
         * count covers all articles, not only this page, so a caller can compare it with the rows
         * loaded so far: 20 loaded against a count of 45 means more pages remain.
         */
        public static class PageBean {

            /**
             * Page number of this answer; 1 replaces the list.
             */
            private int page;

            /**
             * Total number of articles.
             */
            private int count;

            public int getPage() {
                return page;
            }

            public void setPage(int page) {
                this.page = page;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        /**
         * One banner slide with an image address, a link address and a title, all plain Strings
         * that are never checked here.
         */
        public static class BannerBean {

            private String img;
            private String url;
            private String title;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * One article of a list; also a row of the local history table "article".
         */
        @DatabaseTable(tableName = "article")
        public static class ArticleListBean {

            /**
             * Primary key of the table.
             */
            @DatabaseField(id = true)
            private String article_id;

            @DatabaseField
            private String title;

            @DatabaseField
            private String newfrom;

            @DatabaseField
            private String commentnum;

            @DatabaseField
            private String create_time;

            /**
             * Not a column; setting it fills imgOne..imgThree, which are.
             */
            private List<String> imgs;

            /**
             * imgOne..imgThree have no setters; in this class only setImgs writes them, and
             * ORMLite fills the fields directly when it reads a row.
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

            public String getArticle_id() {
                return article_id;
            }

            public void setArticle_id(String article_id) {
                this.article_id = article_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getNewfrom() {
                return newfrom;
            }

            public void setNewfrom(String newfrom) {
                this.newfrom = newfrom;
            }

            public String getCommentnum() {
                return commentnum;
            }

            public void setCommentnum(String commentnum) {
                this.commentnum = commentnum;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            /**
             * On a bean read back from the table this is null, because only imgOne..imgThree were
             * stored, so history rows must be shown through those three getters.
             */
            public List<String> getImgs() {
                return imgs;
            }

            public void setImgs(List<String> imgs) {
                // Stores the caller's list reference itself, so later changes to that list show
                // through getImgs but do not update the three columns.
                this.imgs = imgs;
                // 历史记录只保存前三张图片的地址，读回时就有 imgOne..imgThree
                imgOne = imgs != null && imgs.size() > 0 ? imgs.get(0) : null;
                imgTwo = imgs != null && imgs.size() > 1 ? imgs.get(1) : null;
                imgThree = imgs != null && imgs.size() > 2 ? imgs.get(2) : null;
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
             * A new bean starts with false, and so does a row read back from the table, because
             * the flag is not a column.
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
    public static boolean selectAll(List<DatasBean.ArticleListBean> list) {
        // A null list throws NullPointerException here; an empty list changes nothing and still
        // returns true.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(true);
        }
        // The result is always true, whatever the list held.
        return true;
    }

    //全部取消选中状态
    public static void setAllUnSelect(List<DatasBean.ArticleListBean> list) {
        // After this runs, selectList on the same list returns an empty list.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(false);
        }
    }

    /**
     * 单选状态：返回该项切换后的状态
     */
    public static boolean setSelect(int position, List<DatasBean.ArticleListBean> list) {
        // Only computes the flipped value and leaves the bean unchanged; the caller must pass the
        // result to setSelectAll. Example: a bean holding false gives true. A position outside
        // 0..size-1 throws IndexOutOfBoundsException for a standard List.
        return !list.get(position).isSelectAll();
    }

    /**
     * 选中项目的article_id，list集合的形式
     */
    public static List<String> selectList(List<DatasBean.ArticleListBean> list) {
        // A new list on each call, in the order of the beans; two flagged beans with the same
        // article_id add that id twice.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelectAll()) {
                ids.add(list.get(i).getArticle_id());
            }
        }
        return ids;
    }
}

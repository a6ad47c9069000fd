/*
 * Holds the favourite-articles answer nested as datas, favoriteList, then a list of article
 * entries, and adds static helpers for that list's edit mode. Each entry carries a local
 * isSelectAll flag; the helpers bulk-set it, bulk-clear it, test whether any entry is set and
 * compute a toggled value, while the icon helper hands off to PoetryClassifyModel. setSelect only
 * returns a value, so the caller must store it with setSelectAll for a toggle to take effect.
 */
package com.milevia.bbs.model;

import android.widget.ImageView;


import java.util.List;

/**
 * My favourite articles.
 */
public class CollectArticleModel {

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

            private List<ArticleBean> article;

            public List<ArticleBean> getArticle() {
                return article;
            }

            public void setArticle(List<ArticleBean> article) {
                this.article = article;
            }

            public static class ArticleBean {

                private String article_id;
                private String title;
                private String newfrom;
                private String commentnum;
                private String create_time;
                /**
                 * Null until set; reading a first image needs a null and size check.
                 */
                private List<String> imgs;

                /**
                 * Edit-mode selection; not from the server.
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

                public List<String> getImgs() {
                    return imgs;
                }

                public void setImgs(List<String> imgs) {
                    this.imgs = imgs;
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
        // Pure delegation; changing the icon rule in PoetryClassifyModel changes it here and in
        // the other favourite models, which delegate the same way.
        return PoetryClassifyModel.checkItem(isSelect, ivCheck);
    }

    /**
     * 全选的操作
     */
    public static boolean selectAll(List<DatasBean.FavoriteListBean.ArticleBean> list) {
        // Marks every entry, mutating the list in place; a null list throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(true);
        }
        // Returns true even for an empty list, where nothing was marked.
        return true;
    }

    //全部取消选中状态
    public static void setAllUnSelect(List<DatasBean.FavoriteListBean.ArticleBean> list) {
        // Clears every entry in place; an empty list is a no-op.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(false);
        }
    }

    /**
     * 单选状态：返回该项切换后的状态
     */
    public static boolean setSelect(int position, List<DatasBean.FavoriteListBean.ArticleBean> list) {
        // Reads without writing: an entry currently false yields true. An index outside 0..size-1
        // throws IndexOutOfBoundsException.
        return !list.get(position).isSelectAll();
    }

    /**
     * 用于判断是否有被选过的项目
     */
    public static boolean isSelect(List<DatasBean.FavoriteListBean.ArticleBean> list) {
        for (int i = 0; i < list.size(); i++) {
            // Stops at the first marked entry; e.g. flags false, true, false return true at index
            // 1, and an empty list falls through to false.
            if (list.get(i).isSelectAll()) {
                return true;
            }
        }
        return false;
    }
}

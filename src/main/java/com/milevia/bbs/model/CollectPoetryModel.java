/*
 * Holds the favourite-poems answer in the same three-level shape as the other favourite models,
 * with a poetry list of entries carrying title, dynasty, author, description and a media type. The
 * static helpers run edit mode over that list through each entry's isSelectAll flag: bulk set,
 * bulk clear, a scan for any set flag, and a flip that is returned rather than written, which
 * leaves storing it to the caller.
 */
package com.milevia.bbs.model;

import android.widget.ImageView;


import java.util.List;

/**
 * My favourite poems.
 */
public class CollectPoetryModel {

    /**
     * 0 if never set.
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
             * Null until set; passing null to the helpers below throws NullPointerException.
             */
            private List<PoetryBean> poetry;

            public List<PoetryBean> getPoetry() {
                return poetry;
            }

            public void setPoetry(List<PoetryBean> poetry) {
                this.poetry = poetry;
            }

            public static class PoetryBean {

                private String poetry_id;
                private String title;
                private String dynasty_name;
                private String author;
                private String poetry_desc;

                /**
                 * "video", "audio" or "text"; never null.
                 */
                private String type;

                /**
                 * Edit-mode selection; not from the server.
                 */
                private boolean isSelectAll;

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

                public String getDynasty_name() {
                    return dynasty_name;
                }

                public void setDynasty_name(String dynasty_name) {
                    this.dynasty_name = dynasty_name;
                }

                public String getAuthor() {
                    return author;
                }

                public void setAuthor(String author) {
                    this.author = author;
                }

                public String getPoetry_desc() {
                    return poetry_desc;
                }

                public void setPoetry_desc(String poetry_desc) {
                    this.poetry_desc = poetry_desc;
                }

                /**
                 * Compared as a string; a switch over it matches exact case, so "Video" would fit
                 * none of the three values.
                 */
                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                /**
                 * Defaults to false, so each entry starts unselected.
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
        // Delegation only; editing the icon rule in PoetryClassifyModel changes this model's
        // behaviour too.
        return PoetryClassifyModel.checkItem(isSelect, ivCheck);
    }

    /**
     * 全选的操作
     */
    public static boolean selectAll(List<DatasBean.FavoriteListBean.PoetryBean> list) {
        // Sets each flag in place, so any holder of this same list sees the change; a null list
        // throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(true);
        }
        // Returned regardless of size; an empty list still yields true.
        return true;
    }

    //全部取消选中状态
    public static void setAllUnSelect(List<DatasBean.FavoriteListBean.PoetryBean> list) {
        // Clears each flag in place; nothing happens for an empty list.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectAll(false);
        }
    }

    /**
     * 单选状态：返回该项切换后的状态
     */
    public static boolean setSelect(int position, List<DatasBean.FavoriteListBean.PoetryBean> list) {
        // No write happens: e.g. an entry flagged true gives false, and the caller must call
        // setSelectAll(false) for it to stick. Out-of-range positions throw
        // IndexOutOfBoundsException.
        return !list.get(position).isSelectAll();
    }

    /**
     * 用于判断是否有被选过的项目
     */
    public static boolean isSelect(List<DatasBean.FavoriteListBean.PoetryBean> list) {
        for (int i = 0; i < list.size(); i++) {
            // Short-circuits on the first marked entry; only an all-false or empty list reaches
            // the final false.
            if (list.get(i).isSelectAll()) {
                return true;
            }
        }
        return false;
    }
}

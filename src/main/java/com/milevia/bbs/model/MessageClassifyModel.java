/*
 * Holds one category of messages as a list and adds static helpers for an edit mode in which rows
 * are ticked. Every helper works on the isSelect flag of each ListBean, which is local state kept
 * next to the fields that come from the server. selectAll and setAllUnSelect set or clear the flag
 * on every row. setSelect only reports what a row's flag would be after a toggle, without storing
 * it. selectList gathers the ids of the ticked rows in list order. checkItem hands the icon work
 * to PoetryClassifyModel.
 */
package com.milevia.bbs.model;

import android.widget.ImageView;


import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one category.
 */
public class MessageClassifyModel {

    /**
     * An int field defaults to 0 when it is never set.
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

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private String id;
            private String type;
            private String message;
            private String image;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            /**
             * Edit-mode selection; not from the server.
             */
            private boolean isSelect;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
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
    public static boolean selectAll(List<DatasBean.ListBean> list) {
        // Sets the flag on every row. An empty list changes nothing and still returns true, and a
        // null list throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(true);
        }
        // Always true, whatever the list holds.
        return true;
    }

    //全部取消选中状态
    public static void setAllUnSelect(List<DatasBean.ListBean> list) {
        // Clears every row's flag. Unlike selectAll, it returns nothing. A null list throws
        // NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
    }

    /**
     * 单选状态：返回该项切换后的状态
     */
    public static boolean setSelect(int position, List<DatasBean.ListBean> list) {
        // Only reads the flag and returns its negation, leaving the row unchanged; the caller has
        // to store the result with setSelect on the bean. Example: a row whose isSelect is false
        // gives true. A position outside 0..size-1 throws IndexOutOfBoundsException.
        return !list.get(position).isSelect();
    }

    /**
     * 选中项目的id，list集合的形式
     */
    public static List<String> selectList(List<DatasBean.ListBean> list) {
        // Returns a new list on each call. It is empty when no row is ticked and is never null.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                // The ids keep the order of the list, and duplicate rows give duplicate ids.
                ids.add(list.get(i).getId());
            }
        }
        return ids;
    }
}

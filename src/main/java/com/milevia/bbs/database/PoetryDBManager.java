/*
 * Static helpers for poetry rows, all working through the poetry DAO cached by the DatabaseHelper
 * singleton with String ids. No method throws SQLException: each prints the error and answers null
 * or false. Lookups return null when they fail, writes and deletes return true only when they
 * complete, and insert and the deletes also need at least one affected row. A null bean or null
 * list is rejected with false before the database is touched.
 */
package com.milevia.bbs.database;

import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.PoetryClassifyModel;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 诗词数据库操作类
 *
 *
 */
public class PoetryDBManager {


    /**
     * 根据id 查询
     *
     * @param id
     * @return
     */
    public static PoetryClassifyModel.DatasBean.PoetryListBean queryById(String id) {
        PoetryClassifyModel.DatasBean.PoetryListBean bean = null;
        try {
            // A missing id and a failed query both give null here.
            bean = DatabaseHelper.getInstance().getPoetryListDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 查询所有
     *
     * @return
     */
    public static List<PoetryClassifyModel.DatasBean.PoetryListBean> queryAll() {
        List<PoetryClassifyModel.DatasBean.PoetryListBean> list = null;
        try {
            // Callers should read null as a failure, since a table with no rows gives an empty
            // list.
            list = DatabaseHelper.getInstance().getPoetryListDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 插入数据
     *
     * @param bean
     */

    public static boolean createOrUpdate(PoetryClassifyModel.DatasBean.PoetryListBean bean) {
        boolean flag = false;
        if (bean == null) {
            return false;
        }
        try {
            Dao<PoetryClassifyModel.DatasBean.PoetryListBean, String> dao = DatabaseHelper.getInstance().getPoetryListDao();
            // createOrUpdate inserts when the id is new and updates the stored row when it is not;
            // flag turns true only if no exception was thrown.
            dao.createOrUpdate(bean);
            flag = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * Null or empty lists return false. Each row goes through createOrUpdate, so a row already
     * stored under its id is updated; true means only that no SQLException was thrown.
     */
    public static boolean createOrUpdate(List<PoetryClassifyModel.DatasBean.PoetryListBean> beans) {
        boolean flag = false;
        if (UIHelper.isEmpty(beans)) {
            return flag;
        }
        try {
            Dao<PoetryClassifyModel.DatasBean.PoetryListBean, String> dao = DatabaseHelper.getInstance().getPoetryListDao();
            for (PoetryClassifyModel.DatasBean.PoetryListBean bean : beans) {
                // Each bean is written on its own without a surrounding transaction, so an
                // exception leaves the earlier beans saved and the later ones skipped.
                dao.createOrUpdate(bean);
            }
            flag = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 插入列表数据
     *
     * @param lists
     * @return
     */

    public static boolean insert(List<PoetryClassifyModel.DatasBean.PoetryListBean> lists) {
        // 是否执行成功
        boolean flag = false;
        if (lists != null) {
            try {
                // create returns how many rows were inserted; a non-null but empty list inserts
                // none and so reports false.
                int val = DatabaseHelper.getInstance().getPoetryListDao().create(lists);
                if (val > 0) {
                    flag = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 根据诗词id，删除指定诗词
     *
     * @param poetryId
     * @return
     */

    public static boolean deleteByPoetryId(String poetryId) {
        // True only if deleteById removed a row; an unknown id gives false without an error.
        boolean flag = false;
        try {
            int val = DatabaseHelper.getInstance().getPoetryListDao().deleteById(poetryId);
            if (val > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除列表指定对象
     *
     * @param lists
     * @return
     */

    public static boolean deleteList(List<PoetryClassifyModel.DatasBean.PoetryListBean> lists) {
        // 是否执行成功
        boolean flag = false;
        if (lists != null) {
            // Each bean's poetry id is collected in list order. Example: three beans of which two
            // are stored give val 2 and true, and an empty list gives val 0 and false.
            List<String> ids = new ArrayList<String>(lists.size());
            for (PoetryClassifyModel.DatasBean.PoetryListBean info : lists) {
                ids.add(info.getPoetry_id());
            }
            try {
                int val = DatabaseHelper.getInstance().getPoetryListDao().deleteIds(ids);
                if (val > 0) {
                    flag = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}

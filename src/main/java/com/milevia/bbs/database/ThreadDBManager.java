/*
 * Static helpers for forum-thread rows, keyed by the thread's String id, all going through the
 * thread DAO cached by the DatabaseHelper singleton. Errors never reach the caller: each method
 * catches SQLException, prints it and returns null or false. Queries return null on failure, and
 * insert and the deletes report true only when at least one row was affected. createOrUpdate
 * rejects a null bean, and insert and deleteList reject a null list, before opening the DAO.
 */
package com.milevia.bbs.database;

import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.ForumModuleModel;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子数据库操作类
 *
 *
 */
public class ThreadDBManager {
    /**
     * 根据id 查询
     *
     * @param id
     * @return
     */
    public static ForumModuleModel.DatasBean.ForumThreadlistBean queryById(String id) {
        ForumModuleModel.DatasBean.ForumThreadlistBean bean = null;
        try {
            // Gives null both when the thread id is not stored and when the query fails.
            bean = DatabaseHelper.getInstance().getForumThreadlistDao().queryForId(id);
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
    public static List<ForumModuleModel.DatasBean.ForumThreadlistBean> queryAll() {
        List<ForumModuleModel.DatasBean.ForumThreadlistBean> list = null;
        try {
            // Null means the query threw; an empty table yields an empty list rather than null.
            list = DatabaseHelper.getInstance().getForumThreadlistDao().queryForAll();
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

    public static boolean createOrUpdate(ForumModuleModel.DatasBean.ForumThreadlistBean bean) {
        boolean flag = false;
        if (bean == null) {
            return false;
        }
        try {
            Dao<ForumModuleModel.DatasBean.ForumThreadlistBean, String> dao = DatabaseHelper.getInstance().getForumThreadlistDao();
            // The DAO updates the stored row when the id already exists and inserts it otherwise;
            // any exception skips setting flag, so false is returned.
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
    public static boolean createOrUpdate(List<ForumModuleModel.DatasBean.ForumThreadlistBean> beans) {
        boolean flag = false;
        if (UIHelper.isEmpty(beans)) {
            return flag;
        }
        try {
            Dao<ForumModuleModel.DatasBean.ForumThreadlistBean, String> dao = DatabaseHelper.getInstance().getForumThreadlistDao();
            for (ForumModuleModel.DatasBean.ForumThreadlistBean bean : beans) {
                // No transaction wraps the loop, so if one bean fails the beans before it remain
                // written and the rest are not attempted.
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

    public static boolean insert(List<ForumModuleModel.DatasBean.ForumThreadlistBean> lists) {
        // 是否执行成功
        boolean flag = false;
        if (lists != null) {
            try {
                // The count of inserted rows decides the result, so an empty list returns false
                // without any error.
                int val = DatabaseHelper.getInstance().getForumThreadlistDao().create(lists);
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
     * 根据帖子id，删除指定帖子
     *
     * @param id
     * @return
     */

    public static boolean deleteByTid(String id) {
        // Returns true only if a row was removed.
        boolean flag = false;
        try {
            // An id that matches no stored thread gives 0 and so false, not an exception.
            int val = DatabaseHelper.getInstance().getForumThreadlistDao().deleteById(id);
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

    public static boolean deleteList(List<ForumModuleModel.DatasBean.ForumThreadlistBean> lists) {
        // 是否执行成功
        boolean flag = false;
        if (lists != null) {
            // The list holds each bean's thread id, taken from getTid. Example: ids t1 and t2 with
            // only t2 stored delete one row, so val is 1 and the result is true. An empty list
            // gives 0 and false.
            List<String> ids = new ArrayList<String>(lists.size());
            for (ForumModuleModel.DatasBean.ForumThreadlistBean info : lists) {
                ids.add(info.getTid());
            }
            try {
                int val = DatabaseHelper.getInstance().getForumThreadlistDao().deleteIds(ids);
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

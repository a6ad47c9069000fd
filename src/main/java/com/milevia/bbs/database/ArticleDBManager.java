/*
 * Static helpers that read and write article rows through the article DAO held by the
 * DatabaseHelper singleton, keyed by a String id. Each method catches SQLException, prints it, and
 * returns null or false instead of throwing, so callers see a failure only as a missing result.
 * The single-bean createOrUpdate rejects null, and insert and deleteList treat a null list as a
 * no-op that returns false.
 */
package com.milevia.bbs.database;

import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.CoupletInfoModel.DatasBean.ArticleListBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章数据库操作类
 *
 *
 */
public class ArticleDBManager {

    /**
     * 根据id 查询
     *
     * @param id
     * @return
     */
    public static ArticleListBean queryById(String id) {
        ArticleListBean model = null;
        try {
            // Returns null both when no row has this id and when the query throws, so the two
            // cases can't be told apart.
            model = DatabaseHelper.getInstance().getArticleListDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 查询所有
     *
     * @return
     */
    public static List<ArticleListBean> queryAll() {
        List<ArticleListBean> list = null;
        try {
            // Null here means the query failed; a table with no rows should give an empty list
            // instead.
            list = DatabaseHelper.getInstance().getArticleListDao().queryForAll();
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

    public static boolean createOrUpdate(ArticleListBean bean) {
        boolean flag = false;
        if (bean == null) {
            return false;
        }
        try {
            Dao<ArticleListBean, String> dao = DatabaseHelper.getInstance().getArticleListDao();
            // The DAO updates the row if its id is already stored and inserts it otherwise; flag
            // is set only after the call returns, so any SQLException leaves it false.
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
    public static boolean createOrUpdate(List<ArticleListBean> beans) {
        boolean flag = false;
        if (UIHelper.isEmpty(beans)) {
            return flag;
        }
        try {
            Dao<ArticleListBean, String> dao = DatabaseHelper.getInstance().getArticleListDao();
            for (ArticleListBean bean : beans) {
                // There is no transaction here, so if one bean fails the loop stops and the beans
                // written before it stay written.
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

    public static boolean insert(List<ArticleListBean> lists) {
        // 是否执行成功
        boolean flag = false;
        if (lists != null) {
            try {
                // val is the number of rows created, so an empty list gives 0 and returns false
                // even though nothing failed.
                int val = DatabaseHelper.getInstance().getArticleListDao().create(lists);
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
     * 根据文章id，删除指定文章
     *
     * @param articleId
     * @return
     */

    public static boolean deleteByArticleId(String articleId) {
        // Returns true only if at least one row was removed.
        boolean flag = false;
        try {
            // An id with no stored row deletes nothing and returns false rather than raising an
            // error.
            int val = DatabaseHelper.getInstance().getArticleListDao().deleteById(articleId);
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

    public static boolean deleteList(List<ArticleListBean> lists) {
        // 是否执行成功
        boolean flag = false;
        if (lists != null) {
            // Example: beans with ids a1 and a2 give deleteIds([a1, a2]); if only a1 is stored,
            // val is 1 and the result is true. An empty list gives 0 and false.
            List<String> ids = new ArrayList<String>(lists.size());
            for (ArticleListBean info : lists) {
                ids.add(info.getArticle_id());
            }
            try {
                int val = DatabaseHelper.getInstance().getArticleListDao().deleteIds(ids);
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

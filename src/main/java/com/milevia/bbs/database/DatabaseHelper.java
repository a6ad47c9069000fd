/*
 * Lazily created, process-wide ORMLite SQLite helper that owns the schema for the poetry, article
 * and forum-thread tables and hands out one cached DAO per table. setDatabaseName must run before
 * the first getInstance call, because the constructor reads the static name only once. A later
 * name change has no effect until close clears the singleton. onCreate builds the three tables,
 * onUpgrade from version 1 drops and rebuilds them, and close clears the singleton and DAO caches
 * so the next getInstance opens a new helper.
 */
package com.milevia.bbs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.milevia.bbs.app.App;
import com.milevia.bbs.model.CoupletInfoModel;
import com.milevia.bbs.model.ForumModuleModel;
import com.milevia.bbs.model.PoetryClassifyModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * database helper class
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    /**
     * setDatabaseName adds this prefix to any non-empty name that lacks it.
     */
    public static final String FLAG_DB_PREFIX = "poetry_db_";

    /**
     * Database file name, already prefixed. It is static, and the constructor reads it when the
     * singleton is built.
     */
    private static String name;

    /**
     * The single shared helper. It is built in getInstance under the class lock and reset to null
     * by close.
     */
    private static DatabaseHelper mHelper;

    /**
     * Each DAO is fetched on the first call to its getter and reused afterwards.
     */
    private Dao<PoetryClassifyModel.DatasBean.PoetryListBean, String> poetryListDao;
    private Dao<CoupletInfoModel.DatasBean.ArticleListBean, String> articleListDao;
    private Dao<ForumModuleModel.DatasBean.ForumThreadlistBean, String> forumThreadlistDao;

    private DatabaseHelper(Context context) {
        super(context, name, null, VERSION);
    }

    /**
     * synchronized keeps two threads from each building a helper. An empty name only logs a
     * warning; with a null name Android's SQLiteOpenHelper opens an in-memory database.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (TextUtils.isEmpty(name))
            Log.w("", "you must set name of the database.");
        if (null == mHelper) {
            //applicationContext is recommended
            mHelper = new DatabaseHelper(App.getInstance());
        }
        return mHelper;
    }

    /**
     * set the database name. add the prefix automatically.
     *
     * @param name
     */
    public static void setDatabaseName(String name) {
        // Example: "abc" is stored as "poetry_db_abc", "poetry_db_abc" is kept as given, and null
        // or "" is stored unchanged.
        if (!TextUtils.isEmpty(name) && !name.startsWith(FLAG_DB_PREFIX))
            name = FLAG_DB_PREFIX + name;
        DatabaseHelper.name = name;
    }

    /**
     * @return poetry_db_xxx
     */
    public static String getDatabaseNameStatic() {
        return name;
    }


    /**
     * Raising this above 1 makes Android call onUpgrade with oldVersion 1 on databases already
     * stored.
     */
    private static final int VERSION = 1;


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // The if-not-exists form lets onUpgrade call onCreate again without failing on tables
            // that are still present.
            TableUtils.createTableIfNotExists(connectionSource, PoetryClassifyModel.DatasBean.PoetryListBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CoupletInfoModel.DatasBean.ArticleListBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ForumModuleModel.DatasBean.ForumThreadlistBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only version 1 databases are migrated; for any other old version the tables are left as
        // they are.
        if (oldVersion == 1) {
            try {
                // The true argument ignores errors, so a missing table does not stop the other
                // drops.
                TableUtils.dropTable(connectionSource, PoetryClassifyModel.DatasBean.PoetryListBean.class,true);
                TableUtils.dropTable(connectionSource, CoupletInfoModel.DatasBean.ArticleListBean.class,true);
                TableUtils.dropTable(connectionSource, ForumModuleModel.DatasBean.ForumThreadlistBean.class,true);

                // The tables are rebuilt empty, so every stored poetry, article and thread row is
                // lost on upgrade.
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    public Dao<PoetryClassifyModel.DatasBean.PoetryListBean, String> getPoetryListDao() throws SQLException {
        // The check and the assignment are not synchronized, but both threads would only store a
        // DAO for the same class.
        if (poetryListDao == null) {
            poetryListDao = getDao(PoetryClassifyModel.DatasBean.PoetryListBean.class);
        }
        return poetryListDao;
    }

    public Dao<CoupletInfoModel.DatasBean.ArticleListBean, String> getArticleListDao() throws SQLException {
        if (articleListDao == null) {
            articleListDao = getDao(CoupletInfoModel.DatasBean.ArticleListBean.class);
        }
        return articleListDao;
    }





    public Dao<ForumModuleModel.DatasBean.ForumThreadlistBean, String> getForumThreadlistDao() throws SQLException {
        if (forumThreadlistDao == null) {
            forumThreadlistDao = getDao(ForumModuleModel.DatasBean.ForumThreadlistBean.class);
        }
        return forumThreadlistDao;
    }


    @Override
    public void close() {
        // The parent closes the connection first; the fields are then cleared so no stale DAO or
        // helper is used after close.
        super.close();
        mHelper = null;
        poetryListDao = null;
        articleListDao = null;
        forumThreadlistDao = null;
    }
}

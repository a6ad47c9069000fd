/*
 * Runs raw SQLCipher queries with no way to cancel them: rawQuery ignores the hook it is given,
 * and createCancellationHook returns null, so callers must handle a null hook.
 */
package com.garvabex.cmf.db.compat;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 基础实现：查询不支持取消，取消对象为 null。
 */
public class BasicApiCompatibility implements ApiCompatibility {

    @Override
    public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs,
                           ApiCompatibility.CancellationHook cancellationHook) {
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public ApiCompatibility.CancellationHook createCancellationHook() {
        return null;
    }
}

/*
 * Wraps one SQLiteDatabase handle, opened one of two ways: writable through DataBaseHelper, which
 * passes the create, upgrade and open callbacks to the supplied listener, or read-only from a file
 * path. Statements and queries go through execSQL and rawQuery, and each one is logged under the
 * "SQL" tag. close releases the handle.
 */
package com.zalbera.sdk.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

class DataBase {
    private var sqLiteDatabase: SQLiteDatabase? = null

    constructor(
        context: Context,
        name: String,
        cursorFactory: SQLiteDatabase.CursorFactory?,
        version: Int,
        onOperateListener: Listener.OnOperateListener?
    ) {
        // writableDatabase opens or creates the file, so the helper's onCreate, onUpgrade and
        // onOpen callbacks run inside this constructor, before any execSQL call.
        sqLiteDatabase = DataBaseHelper(context, name, cursorFactory, version, onOperateListener).writableDatabase
    }

    constructor(path: String) {
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns "Successful" on success and the exception's localized message otherwise, so callers
     * check the string instead of catching.
     */
    fun execSQL(sql: String): String {
        return try {
            Log.v("SQL", sql)
            sqLiteDatabase!!.execSQL(sql)
            "Successful"
        } catch (e: SQLiteException) {
            e.printStackTrace()
            e.localizedMessage
        }
    }

    /**
     * @pre 正向语句出错执行回滚语句
     */
    fun execSQL(sql: String, onError: String): String {
        // The onError statement runs only when sql throws an SQLiteException; other exception
        // types propagate to the caller.
        try {
            Log.v("SQL", sql)
            sqLiteDatabase!!.execSQL(sql)
        } catch (e: SQLiteException) {
            e.printStackTrace()
            execSQL(onError)
        }
        return "Successful"
    }

    /**
     * @param sql 待执行的sql语句
     */
    fun rawQuery(sql: String): Cursor {
        Log.v("SQL", sql)
        // The returned Cursor belongs to the caller, who must close it.
        return sqLiteDatabase!!.rawQuery(sql, null)
    }

    /**
     * 关闭数据库
     */
    fun close() {
        sqLiteDatabase!!.close()
    }
}

/*
 * Adapts SQLiteOpenHelper to an optional listener and forwards each callback unchanged. The
 * framework calls onCreate when the database file is new, onUpgrade when the stored version is
 * lower than the requested one, and onOpen afterwards. With a null listener these callbacks do
 * nothing.
 */
package com.zalbera.sdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DataBaseHelper : SQLiteOpenHelper {
    private val onOperateListener: Listener.OnOperateListener?

    constructor(
        context: Context,
        name: String,
        cursorFactory: SQLiteDatabase.CursorFactory?,
        version: Int,
        onOperateListener: Listener.OnOperateListener?
    ) : super(context, name, cursorFactory, version) {
        this.onOperateListener = onOperateListener
    }

    override fun onCreate(db: SQLiteDatabase) {
        if (onOperateListener != null) {
            onOperateListener.onCreate(db)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (onOperateListener != null) {
            onOperateListener.onUpgrade(db, oldVersion, newVersion)
        }
    }

    override fun onOpen(db: SQLiteDatabase) {
        // super.onOpen runs first, so the base class finishes its open handling before the
        // listener sees the database.
        super.onOpen(db)
        if (onOperateListener != null) {
            onOperateListener.onOpen(db)
        }
    }
}

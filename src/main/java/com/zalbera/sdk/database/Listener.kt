package com.zalbera.sdk.database

import android.database.sqlite.SQLiteDatabase

interface Listener {
    /**
     * Receives the open-helper lifecycle callbacks that DataBaseHelper passes on.
     */
    interface OnOperateListener {
        fun onCreate(db: SQLiteDatabase)

        fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

        fun onOpen(db: SQLiteDatabase)
    }
}

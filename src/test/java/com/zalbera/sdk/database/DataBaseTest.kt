/*
 * Tests DataBase under Robolectric. The constructor that takes a context builds the file through
 * an open helper and reports each lifecycle callback to an OnOperateListener, while the path
 * constructor opens an existing file. execSQL returns the text "Successful" or the error text, and
 * when the first statement fails it runs a second one if given.
 */
package com.zalbera.sdk.database

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun writesThroughTheHelperAndReadsBackByPath() {
        val calls = arrayListOf<String>()
        val listener = object : Listener.OnOperateListener {
            override fun onCreate(db: SQLiteDatabase) {
                calls.add("create")
                db.execSQL("create table t(a text primary key)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                calls.add("upgrade")
            }

            override fun onOpen(db: SQLiteDatabase) {
                calls.add("open")
            }
        }
        val dataBase = DataBase(context, "test.db", null, 1, listener)
        // A new file gets onCreate, then onOpen, and no onUpgrade at version 1.
        assertEquals(listOf("create", "open"), calls)
        assertEquals("Successful", dataBase.execSQL("insert into t values('x')"))
        dataBase.close()

        // The file is reopened by the path that getDatabasePath gives, after close, to show that
        // the insert reached the file.
        val readOnly = DataBase(context.getDatabasePath("test.db").path)
        val cursor = readOnly.rawQuery("select a from t")
        cursor.moveToNext()
        assertEquals("x", cursor.getString(0))
        readOnly.close()
    }

    @Test
    fun execSqlGivesTheErrorTextAndRunsTheFallback() {
        val dataBase = DataBase(context, "fallback.db", null, 1, null)
        dataBase.execSQL("create table t(a text primary key, b int)")
        val error = dataBase.execSQL("insert into missing values(1)")
        assertNotEquals("Successful", error)
        // The SQLite error text names the missing table.
        assertEquals(true, error.contains("missing"))

        dataBase.execSQL("insert into t values('k', 1)")
        // The duplicate primary key makes the insert fail, so the update runs instead: still one
        // row, with b now 2.
        dataBase.execSQL("insert into t values('k', 2)", "update t set b=2 where a='k'")
        val cursor = dataBase.rawQuery("select b from t")
        assertEquals(1, cursor.count)
        cursor.moveToNext()
        assertEquals(2, cursor.getInt(0))
    }
}

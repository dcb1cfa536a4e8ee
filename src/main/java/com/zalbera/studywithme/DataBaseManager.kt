/*
 * Singleton wrapper around one DataBase that stores label names, sub-label icons and colors,
 * finished study sessions and the session in progress. create must run first. Every other method
 * that touches dataBase throws NullPointerException while it is null. A session flows through
 * setTemp, which records the sub-label and start millis in temp, then starting, getStartTime and
 * getStartName, which read it back. save then moves it to timeline with the current time as its
 * end and empties temp.
 */
package com.zalbera.studywithme

import android.content.Context
import android.database.Cursor
import android.graphics.Color

import com.zalbera.sdk.database.DataBase

object DataBaseManager{
    var dataBase: DataBase? = null

    // 创建数据库
    fun create(context: Context,path:String,version: Int){
        dataBase = DataBase(context, path, null, version, null)
    }

    // 初始化数据表的键名和类型
    fun init(){
        // timeline stores start and end as millisecond values written into text columns, and
        // readers fetch them with getLong.
        dataBase!!.execSQL("create table fathers(father text primary key)")
        dataBase!!.execSQL("create table sons(son text primary key,icon int,father text)")
        dataBase!!.execSQL("create table timeline(son text,start text,end text)")
        dataBase!!.execSQL("create table color(son text primary key,color int)")
        dataBase!!.execSQL("create table temp(son text,start text)")
    }

    // 设置子标签
    fun setSon(son:String,icon:Int,father:String):String{
        // An insert and an update are passed together; the update resets icon and father for the
        // same son.
        return dataBase!!.execSQL("insert into sons values('${escape(son)}','$icon','${escape(father)}')",
            "update sons set icon=$icon,father='${escape(father)}' where son='${escape(son)}'")
    }

    // 删除标签
    fun deleteSon(son: String):String{
        return dataBase!!.execSQL("delete from sons where son = '${escape(son)}'")
    }

    // 获取所有父标签
    fun getFathers(): List<String> {
        val cursor = dataBase!!.rawQuery("select father from fathers")
        val father = arrayListOf<String>()
        while (cursor.moveToNext()){
            father.add(cursor.getString(0))
        }
        cursor.close()
        return father
    }

    // 获取父标签对应的所有子标签
    fun getSonsByFather(father:String):List<String>{
        val cursor = dataBase!!.rawQuery("select son from sons where father='${escape(father)}'")
        val son = arrayListOf<String>()
        while(cursor.moveToNext()){
            son.add(cursor.getString(0))
        }
        cursor.close()
        return son
    }

    // 获取子标签总数
    fun getSonCount(): Int{
        val cursor = dataBase!!.rawQuery("select son from sons")
        // Returns the row count of sons, and use closes the cursor.
        return cursor.use { it.count }
    }

    // 获取子标签图标
    fun getSonIcon(son:String): Int {
        val cursor = dataBase!!.rawQuery("select icon from sons where son='${escape(son)}'")
        cursor.use {
            if(cursor.moveToNext()) {
                return cursor.getInt(0)
            }
        }
        // Falls back to icon 1 when the son has no row.
        return 1
    }

    // 获取子标签颜色
    fun getSonColor(son:String): Int{
        val cursor = dataBase!!.rawQuery("select color from color where son='${escape(son)}'")
        cursor.use {
            if(cursor.moveToNext()) {
                return cursor.getInt(0)
            }
        }
        // A son with no row in color gets this fixed default.
        return Color.parseColor("#FF545C")
    }

    // 设置子标签颜色
    fun setSonColor(son: String,color:Int):String{
        return dataBase!!.execSQL("insert into color values('${escape(son)}',$color)",
            "update color set color=$color where son='${escape(son)}'")
    }

    // 根据子标签获取父标签
    fun getFatherBySon(son:String):String{
        val cursor = dataBase!!.rawQuery("select father from sons where son='${escape(son)}'")
        cursor.use {
            if(cursor.moveToNext())
                return cursor.getString(0)
        }
        // Returns an empty string when the son is unknown.
        return ""
    }

    // 判断是否在学习中
    fun starting():Boolean{
        val cursor = dataBase?.rawQuery("select * from temp")
        // True while temp holds a row, that is, between setTemp and save.
        return cursor?.use { it.count }!! > 0
    }

    // 获取临时开始时间
    fun getStartTime():Long{
        val cursor = dataBase?.rawQuery("select * from temp")
        cursor!!.use {
            if(cursor.moveToNext())
                return cursor.getLong(1)
        }
        // With temp empty the start is the current time, so a save then records a session of about
        // zero length.
        return System.currentTimeMillis()
    }

    //获取子标签
    fun getStartName(): String{
        val cursor = dataBase?.rawQuery("select * from temp")
        cursor!!.use {
            if(cursor.moveToNext())
                return cursor.getString(0)
        }
        return ""
    }

    // 设置临时
    fun setTemp(name:String){
        // Clearing first keeps temp at one row, so getStartName and getStartTime read the newest
        // session.
        clean()
        dataBase!!.execSQL("insert into temp values('${escape(name)}','${System.currentTimeMillis()}')")
    }

    // 保存到时间线
    fun save(){
        // Name and start are read from temp before clean empties it. The reverse order would store
        // an empty name and a start about equal to the end.
        dataBase!!.execSQL("insert into timeline values('${escape(getStartName())}','${getStartTime()}','${System.currentTimeMillis()}')")
        clean()
    }

    // 获取时间线
    fun getTimeLine(): Cursor {
        // The caller owns this cursor and must close it.
        return dataBase!!.rawQuery("select * from timeline")
    }

    // 添加父标签
    fun addFather(name: String): String {
        return dataBase!!.execSQL("insert into fathers values('${escape(name)}')")
    }

    private fun clean():String{
        return dataBase!!.execSQL("delete from temp")
    }

    // 清空
    fun clean(table:String):String{
        // The table name is inserted verbatim and not escaped; the shown callers pass literal
        // names.
        return dataBase!!.execSQL("delete from $table")
    }

    // 转义 SQL 字符串中的单引号
    private fun escape(value: String): String = value.replace("'", "''")
}

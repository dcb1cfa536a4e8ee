/*
 * Builds the analysis screen from the timeline table: a pie chart of today's study minutes per
 * sub-label and a bar chart of study time per calendar day. Both charts read every timeline row
 * and add each row's duration (end millis minus start millis) into a scratch table, today_cache or
 * week_cache. Each scratch table is created and emptied at the start of its build, then queried
 * back to make the chart entries. getTodayDataSet fills the colors list and todayTotalStudyTime as
 * side effects. getPieTodayView reads both of them afterwards, so that call order must be kept.
 */
package com.zalbera.studywithme

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.hadiidbouk.charts.BarData
import com.hadiidbouk.charts.ChartProgressBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 学习数据分析
 *
 * 包括今日学习情况和最近学习总况
 */
class AnalysisActivity : AppCompatActivity() {

    // 今日学习总时间
    private var todayTotalStudyTime: Long = 0

    // 表颜色
    private val colors = ArrayList<Int>()

    // 创建
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent and the layout is drawn beneath it, with dark
        // status-bar icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_analysis)
        // The pie view is added before the week view, so it sits first in the panel.
        findViewById<LinearLayout>(R.id.panel).addView(getPieTodayView())
        findViewById<LinearLayout>(R.id.panel).addView(getWeekView())
    }

    // 获取饼图
    private fun getPieTodayView(): View {
        val view = LayoutInflater.from(this).inflate(R.layout.pie_chart, null)
        val pieChart = view.findViewById<PieChart>(R.id.pie)
        pieChart.description.isEnabled = true
        pieChart.description.text = "单位:分钟"
        pieChart.setDragDecelerationFrictionCoef(0.95f)
        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.WHITE)
        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setTransparentCircleAlpha(255)
        pieChart.holeRadius = 60f
        pieChart.transparentCircleRadius = 0f
        pieChart.setDrawCenterText(true)
        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = true
        pieChart.isHighlightPerTapEnabled = false
        pieChart.animateY(1400, Easing.EaseInOutQuad)
        pieChart.setUsePercentValues(false)

        val legend = pieChart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.setDrawInside(true)
        legend.xEntrySpace = 7f
        legend.yEntrySpace = 0f
        legend.yOffset = 0f
        pieChart.setDrawEntryLabels(false)

        // Building the entries is what fills colors and todayTotalStudyTime, so this call must
        // come before the colors assignment and the center text read them.
        val dataSet = PieDataSet(getTodayDataSet(),"")
        dataSet.sliceSpace = 3f
        dataSet.colors = colors

        val pieData = PieData(dataSet)
        pieData.setValueFormatter(PercentFormatter(pieChart))
        pieData.setValueTextSize(12f)
        pieData.setValueTextColor(Color.WHITE)
        pieChart.centerText = "今日已学习${getTimeDesc(todayTotalStudyTime)}"

        pieChart.data = pieData

        pieChart.invalidate()
        return view
    }

    private fun getWeekView():View {
        val view = LayoutInflater.from(this).inflate(R.layout.week,null)
        val week = view.findViewById<ChartProgressBar>(R.id.cpb)
        // In landscape the heading is swapped for another string resource, matching the longer day
        // window that getWeekDataList uses in that orientation.
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            view.findViewById<TextView>(R.id.textView5).text = getString(R.string.study_15)
        }
        // The data list has to be set before build draws the bars.
        week.setDataList(getWeekDataList())
        week.build()
        return view
    }

    // 获取时间的描述
    private fun getTimeDesc(time: Long): String{
        // Splits milliseconds into whole hours and leftover minutes, dropping seconds. For
        // example, 5,400,000 gives hour 1 and minute 30, so "1小时30分钟". 2,700,000 gives hour 0, so
        // only "45分钟".
        val hour = (time / 3600000).toInt()
        val minute = ((time - hour * 3600000) / 60000).toInt()
        return if(hour == 0) "${minute}分钟" else "${hour}小时${minute}分钟"
    }

    // 获取今日饼图数据
    private fun getTodayDataSet(): ArrayList<PieEntry> {
        val timeLine = DataBaseManager.getTimeLine()
        todayCache()
        // A row counts only if its start falls on the current day in the device's default time
        // zone. A session running past midnight is credited in full to its start day.
        while(timeLine.moveToNext()){
            val todaySdf = SimpleDateFormat("yyyyMMdd",Locale.CHINA)
            val start = todaySdf.format(Date(timeLine.getLong(1)))
            val today = todaySdf.format(Date(System.currentTimeMillis()))
            if(start == today){
                // Timeline columns are sub-label, start millis and end millis.
                todayAdd(timeLine.getString(0),timeLine.getLong(2) - timeLine.getLong(1))
            }
        }
        timeLine.close()
        return initTodayPieEntry()
    }

    // 初始化今日饼图
    private fun initTodayPieEntry(): ArrayList<PieEntry> {
        // Each slice value is in minutes, so 1,800,000 ms becomes 30. A color is appended per row
        // in the same order as the entries, so colors[i] paints slice i.
        val cursor = DataBaseManager.dataBase!!.rawQuery("select * from today_cache")
        val arrayList = ArrayList<PieEntry>()
        while(cursor.moveToNext()){
            colors.add(DataBaseManager.getSonColor(cursor.getString(0)))
            arrayList.add(PieEntry(cursor.getFloat(1) / 60000,cursor.getString(0)))
        }
        cursor.close()
        return arrayList
    }

    // 今日数据缓存
    private fun todayCache(){
        // The table is created and then emptied, so the per-label sums start from zero on every
        // build.
        DataBaseManager.dataBase!!.execSQL("create table today_cache(son text primary key,time long)")
        DataBaseManager.clean("today_cache")
    }

    // 今日数据添加
    private fun todayAdd(son: String, time: Long){
        // The running total feeds the pie's center text. The stored value is the label's existing
        // sum from getTodayTime plus this duration, passed as both an insert and an update
        // statement.
        todayTotalStudyTime += time
        DataBaseManager.dataBase!!.execSQL("insert into today_cache values('${escape(son)}','${getTodayTime(son) + time}')",
            "update today_cache set time=${getTodayTime(son) + time} where son='${escape(son)}'")
    }

    // 获取今日已存储的数据
    private fun getTodayTime(son: String): Long {
        // Returns 0 when the label has no row yet, so a label's first session starts its sum.
        val cursor = DataBaseManager.dataBase!!.rawQuery("select time from today_cache where son='${escape(son)}'")
        cursor.use {
            if(cursor.moveToNext())
                return cursor.getLong(0)
        }
        return 0
    }

    // 转义 SQL 字符串中的单引号
    private fun escape(value: String): String = value.replace("'", "''")

    // 缓存这周数据
    private fun weekCache(){
        DataBaseManager.dataBase!!.execSQL("create table week_cache(day text primary key,time long)")
        DataBaseManager.clean("week_cache")
    }

    // 获取这周数据
    private fun getWeekDataList(): ArrayList<BarData> {
        val arrayList = ArrayList<BarData>()
        val timeLine = DataBaseManager.getTimeLine()
        weekCache()
        while(timeLine.moveToNext()){
            // Each row's start is formatted as month.day, e.g. 03.7, and its duration is added to
            // that day's running total. The year is not part of the key, so the same date in
            // different years shares one row.
            DataBaseManager.dataBase!!.execSQL("insert into week_cache values('${SimpleDateFormat("MM.d",Locale.CHINA).format(Date(timeLine.getLong(1)))}','${getDayTime(SimpleDateFormat("MM.d",Locale.CHINA).format(Date(timeLine.getLong(1)))) + timeLine.getLong(2) - timeLine.getLong(1)}')",
                "update week_cache set time=${getDayTime(SimpleDateFormat("MM.d",Locale.CHINA).format(Date(timeLine.getLong(1)))) + timeLine.getLong(2) - timeLine.getLong(1)} where day='${SimpleDateFormat("MM.d",Locale.CHINA).format(Date(timeLine.getLong(1)))}'")
        }
        timeLine.close()
        val cursor = DataBaseManager.dataBase!!.rawQuery("select * from week_cache")
        // The window holds 7 days in portrait and 49 in landscape.
        var axisCount = 7
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            axisCount = 49
        }
        // Walks back from the last row so that the forward loop reads only the tail. With 10 rows
        // and axisCount 7, the walk stops at row 1 and the loop reads rows 2 to 9. With fewer
        // rows, moveToPrevious runs off the front and reading starts at row 0.
        if(cursor.moveToLast()){
            var i = 0
            while(cursor.moveToPrevious()){
                if(i++ >= axisCount) break
            }
        }
        var i = 0
        while(cursor.moveToNext()){
            if(i++ > axisCount) break
            // In landscape only the first of a month gets a label. For 03.1, removePrefix gives
            // 3.1 and replace gives 3; 12.1 gives 12; every other day gets an empty label.
            val datetime = if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (cursor.getString(0).endsWith(".1", true)) {
                    cursor.getString(0).removePrefix("0").replace(".1", "")
                }
                else
                    ""
            }
            else
                cursor.getString(0)
            // Bar height is in minutes, and the text uses the hour/minute description of the same
            // milliseconds.
            arrayList.add(BarData(datetime,cursor.getFloat(1) / 60000,getTimeDesc(cursor.getLong(1))))
        }
        cursor.close()
        return arrayList
    }

    // 获取天时间
    private fun getDayTime(day: String): Long {
        // Returns 0 for a day with no row yet, so a day's first session starts its total.
        val cursor = DataBaseManager.dataBase!!.rawQuery("select time from week_cache where day='$day'")
        cursor.use {
            if(cursor.moveToNext())
                return cursor.getLong(0)
        }
        return 0
    }

}

/*
 * Tests AnalysisActivity's totals under Robolectric. Sessions are written as raw timeline rows of
 * son, start and end, in epoch milliseconds, and results are read back from the data the pie and
 * bar chart views keep. The pie sums today's minutes per son, using each son's stored colour, and
 * the bars sum the minutes of each day.
 */
package com.zalbera.studywithme

import android.graphics.Color
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.hadiidbouk.charts.ChartProgressBar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AnalysisActivityTest {
    private val minute = 60000L

    @Before
    fun store() {
        DataBaseManager.create(RuntimeEnvironment.getApplication(), "data.db", 1)
        DataBaseManager.init()
    }

    // a day at 01:00, so a session of a few hours stays on that day
    private fun day(daysAgo: Int) = Calendar.getInstance().apply {
        // Subtracting on DAY_OF_MONTH rolls across month ends. The minutes and seconds stay as
        // they are now, so the time falls between 01:00 and 02:00.
        add(Calendar.DAY_OF_MONTH, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 1)
    }.timeInMillis

    private fun session(son: String, start: Long, minutes: Int) =
        DataBaseManager.dataBase!!.execSQL("insert into timeline values('$son','$start','${start + minutes * minute}')")

    /**
     * Bar titles have a two-digit month and an unpadded day, for example 03.1 for 1 March.
     */
    private fun label(time: Long) = SimpleDateFormat("MM.d", Locale.CHINA).format(Date(time))

    private fun bars(activity: AnalysisActivity) =
        activity.findViewById<ChartProgressBar>(R.id.cpb).dataList.map { Triple(it.barTitle, it.barValue, it.pinText) }

    @Test
    fun sumsTodayPerSonAndEachDay() {
        DataBaseManager.setSonColor("代数", Color.RED)
        DataBaseManager.setSonColor("几何", Color.BLUE)
        session("代数", day(3), 60)
        session("代数", day(0), 30)
        session("几何", day(0) + 40 * minute, 5)
        // Today 几何 has 5 + 90 = 95 minutes; adding 代数's 30 makes 125 minutes, shown in the centre
        // as 2 hours 5 minutes.
        session("几何", day(0) + 50 * minute, 90)
        // The screen is built twice to show that a second build does not add to the totals.
        repeat(2) {
            val activity = Robolectric.buildActivity(AnalysisActivity::class.java).setup().get()
            val pie = activity.findViewById<PieChart>(R.id.pie)
            assertEquals(listOf("代数" to 30f, "几何" to 95f), pie.data!!.dataSet.entries.map { it.label to it.value })
            assertEquals(listOf(Color.RED, Color.BLUE), pie.data!!.dataSet.colors)
            assertEquals("今日已学习2小时5分钟", pie.centerText)
            assertEquals(listOf(Triple(label(day(3)), 60f, "1小时0分钟"), Triple(label(day(0)), 125f, "2小时5分钟")), bars(activity))
        }
    }

    @Test
    fun weekShowsTheLastEightDays() {
        // Ten days with 1 to 10 minutes are stored, from 9 days ago to today. Only the last eight
        // appear, from 7 days ago with 3 minutes to today with 10.
        for (daysAgo in 9 downTo 0) session("代数", day(daysAgo), 10 - daysAgo)
        val activity = Robolectric.buildActivity(AnalysisActivity::class.java).setup().get()
        assertEquals((7 downTo 0).map { Triple(label(day(it)), (10 - it).toFloat(), "${10 - it}分钟") }, bars(activity))
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeLabelsOnlyTheFirstOfEachMonth() {
        for (date in listOf("2020-03-01", "2020-03-02", "2020-10-01"))
            session("代数", SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA).parse("$date 08")!!.time, 20)
        val activity = Robolectric.buildActivity(AnalysisActivity::class.java).setup().get()
        assertEquals(listOf("3", "", "10"), bars(activity).map { it.first })
        assertEquals(activity.getString(R.string.study_15), activity.findViewById<TextView>(R.id.textView5).text)
    }
}

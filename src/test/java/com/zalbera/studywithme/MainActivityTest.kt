/*
 * Tests MainActivity under Robolectric on a store seeded before each test with fathers 数学 and 英语
 * and four sons under 数学 with icons 1 to 4. The panel holds a header for each father that has
 * sons, followed by rows of three son slots; sonView picks a slot, and the slot's first child is
 * the son's card. Clicking a card's bg image starts a timed session, shown in a dialog and a
 * notification. Confirming the dialog writes one timeline row and ends the session.
 */
package com.zalbera.studywithme

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        DataBaseManager.create(context, "data.db", 1)
        DataBaseManager.init()
        DataBaseManager.addFather("数学")
        DataBaseManager.addFather("英语")
        // withIndex gives the sons icons 1 to 4 in list order.
        for ((i, son) in listOf("代数", "几何", "概率", "统计").withIndex()) DataBaseManager.setSon(son, i + 1, "数学")
    }

    private fun panel(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.panel)

    private fun sonView(activity: MainActivity, row: Int, slot: Int) =
        (panel(activity).getChildAt(row) as LinearLayout).getChildAt(slot) as android.view.ViewGroup

    private fun text(dialog: MaterialDialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun showsFathersWithSonsThreeToARow() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // one father header, a full row and a row with one son; 英语 has no son and is not shown
        assertEquals(3, panel(activity).childCount)
        assertEquals("数学", (panel(activity).getChildAt(0) as TextView).text)
        val fourth = sonView(activity, 2, 0).getChildAt(0)
        assertEquals("统计", fourth.findViewById<TextView>(R.id.son_title).text)
        assertNotNull(fourth.findViewById<ImageView>(R.id.imageView2).drawable)
        // The slot exists but holds no card.
        assertEquals(0, sonView(activity, 2, 1).childCount)

        // Pausing and resuming must rebuild the panel rather than add to it, so the count stays 3.
        controller.pause().resume()
        assertEquals(3, panel(activity).childCount)
    }

    @Test
    fun studySessionTimesNotifiesAndSaves() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Row 1, slot 1 is 几何, the second son.
        sonView(activity, 1, 1).getChildAt(0).findViewById<ImageView>(R.id.bg).performClick()
        // The session counts as started before the dialog is confirmed.
        assertEquals("几何", DataBaseManager.getStartName())
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("几何", text(dialog, R.id.md_text_title))
        assertEquals("已经学习:0分钟0秒了", text(dialog, R.id.md_text_message))

        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification is showing.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("正在学习\"数学\"", shadowOf(notification).contentTitle)
        assertEquals("《几何》", shadowOf(notification).contentText)

        // the ticker refreshes the message each second, on the main thread only
        Thread.sleep(2200)
        // Real time has passed, but the ticker's updates wait on the paused main looper, so the
        // text changes only once idle runs them.
        assertEquals("已经学习:0分钟0秒了", text(dialog, R.id.md_text_message))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals("已经学习:0分钟0秒了", text(dialog, R.id.md_text_message))

        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val timeLine = DataBaseManager.getTimeLine()
        assertEquals(1, timeLine.count)
        timeLine.moveToNext()
        assertEquals("几何", timeLine.getString(0))
        // End minus start has to cover the 2.2 s slept above, so it is checked against a 2000 ms
        // floor.
        assertTrue(timeLine.getLong(2) - timeLine.getLong(1) >= 2000)
        assertFalse(DataBaseManager.starting())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun reopensTheStoredSession() {
        // A name stored with setTemp makes MainActivity reopen that session's dialog on start, and
        // confirming it still writes the row.
        DataBaseManager.setTemp("概率")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("概率", text(dialog, R.id.md_text_title))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(1, DataBaseManager.getTimeLine().count)
    }

    @Test
    fun longPressOpensTheSonForEditing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A long press on 代数's card in row 1, slot 0 opens AddSonActivity in edit mode for that
        // son.
        sonView(activity, 1, 0).getChildAt(0).findViewById<ImageView>(R.id.bg).performLongClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AddSonActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("MODE_EDIT", false))
        assertEquals("代数", intent.getStringExtra("SON"))
    }
}

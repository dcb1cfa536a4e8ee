/*
 * Tests AddSonActivity under Robolectric against the DataBaseManager store that store sets up
 * before each test. The tests drive the screen through its public handlers addFather, setFather
 * and proceed and through the MaterialDialogs these open, then check the result through
 * DataBaseManager's getters. latestDialog and snackbar first drain the main looper, because
 * showing a dialog or a snackbar can be posted work. item lays a dialog's RecyclerView out by hand
 * before asking it for an item view.
 */
package com.zalbera.studywithme

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.zalbera.paysys.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class AddSonActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        // Each test starts from data.db at version 1 after init. The zero and four counts asserted
        // below assume that no rows are left from earlier tests.
        DataBaseManager.create(context, "data.db", 1)
        DataBaseManager.init()
    }

    private fun start(intent: Intent? = null) =
        Robolectric.buildActivity(AddSonActivity::class.java, intent).setup().get()

    private fun latestDialog(): MaterialDialog {
        // Idling runs any posted show, so that getLatestDialog returns the newest dialog and not
        // an older one.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    // the n-th item of a dialog's list or grid, laid out here so that its item views exist
    private fun item(list: RecyclerView, n: Int): View {
        // An exact 1000 by 2000 layout makes the early positions used here exist.
        // findViewHolderForAdapterPosition gives null for a position that was not laid out, and !!
        // turns that into a failure.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(n)!!.itemView
    }

    private fun snackbar(activity: AddSonActivity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        // This gives null when no snackbar is shown, because its text view is only in the
        // hierarchy while one is showing.
        return activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun addsASon() {
        val activity = start()
        activity.findViewById<EditText>(R.id.input).setText("化学")
        // The colour preview repeats the typed name as its text.
        assertEquals("化学", activity.findViewById<TextView>(R.id.color).text.toString())

        val tiles = activity.findViewById<LinearLayout>(R.id.list1)
        // Both icon comments below fit icon = 3 × row + slot + 1: row 1, slot 2 gives 6, and row
        // 3, slot 0 gives 10.
        assertEquals(50, tiles.childCount)
        val header = (activity.findViewById<ViewGroup>(R.id.head).getChildAt(0) as ImageView).drawable
        (tiles.getChildAt(1) as ViewGroup).getChildAt(2).performClick() // icon 6
        // The header image is compared by identity; picking a tile must replace the drawable
        // object.
        assertTrue(header !== (activity.findViewById<ViewGroup>(R.id.head).getChildAt(0) as ImageView).drawable)

        activity.findViewById<TextView>(R.id.color).performClick()
        val colors = latestDialog()
        // Position 1 of the preset grid must stay #f44336 for this test to hold, since mColor is
        // read after the positive button.
        item(colors.findViewById(R.id.colorPresetGrid) as RecyclerView, 1).performClick()
        colors.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(Color.parseColor("#f44336"), activity.mColor)

        // A fresh View is passed in, so the outcome cannot depend on which view was clicked.
        activity.addFather(View(activity))
        val add = latestDialog()
        (add.getCustomView() as EditText).setText("理科")
        add.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(listOf("理科"), DataBaseManager.getFathers())

        activity.setFather(View(activity))
        item(latestDialog().getRecyclerView(), 0).performClick()
        assertEquals("理科", activity.findViewById<TextView>(R.id.father).text.toString())

        // proceed saves the name, father, icon and colour together and then finishes the activity.
        activity.proceed(activity.findViewById(R.id.input))
        assertEquals(listOf("化学"), DataBaseManager.getSonsByFather("理科"))
        assertEquals(6, DataBaseManager.getSonIcon("化学"))
        assertEquals(Color.parseColor("#f44336"), DataBaseManager.getSonColor("化学"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusesAnEmptyNameOrFather() {
        val activity = start()
        activity.proceed(activity.findViewById(R.id.input))
        // The name is checked before the father, so the first call reports only the name.
        assertEquals("name is empty", snackbar(activity))
        activity.findViewById<EditText>(R.id.input).setText("化学")
        activity.proceed(activity.findViewById(R.id.input))
        assertEquals("father is empty", snackbar(activity))
        // Neither refusal writes a son or closes the screen.
        assertEquals(0, DataBaseManager.getSonCount())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun editsAndDeletesASon() {
        DataBaseManager.addFather("理科")
        DataBaseManager.addFather("文科")
        // This seeds a son with icon 3, blue and father 理科, so that edit mode has stored values to
        // load.
        DataBaseManager.setSon("化学", 3, "理科")
        DataBaseManager.setSonColor("化学", Color.BLUE)
        // MODE_EDIT together with SON opens that stored son: the name is locked, delete is shown,
        // and the colour, father and icon are loaded.
        val edit = Intent(context, AddSonActivity::class.java).putExtra("MODE_EDIT", true).putExtra("SON", "化学")
        var activity = start(edit)
        val input = activity.findViewById<EditText>(R.id.input)
        assertEquals("化学", input.text.toString())
        assertFalse(input.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.delete).visibility)
        assertEquals(Color.BLUE, (activity.findViewById<TextView>(R.id.color).background as ColorDrawable).color)
        assertEquals("理科", activity.findViewById<TextView>(R.id.father).text.toString())
        assertNotNull((activity.findViewById<ViewGroup>(R.id.head).getChildAt(0) as ImageView).drawable)

        ((activity.findViewById<LinearLayout>(R.id.list1)).getChildAt(3) as ViewGroup).getChildAt(0).performClick() // icon 10
        activity.setFather(View(activity))
        // Fathers are listed in the order they were added, so position 1 is 文科.
        item(latestDialog().getRecyclerView(), 1).performClick()
        activity.mColor = Color.GREEN
        activity.proceed(input)
        assertEquals(10, DataBaseManager.getSonIcon("化学"))
        assertEquals("文科", DataBaseManager.getFatherBySon("化学"))
        assertEquals(Color.GREEN, DataBaseManager.getSonColor("化学"))

        // saved again without picking: the stored icon and colour stay
        activity = start(edit)
        activity.proceed(activity.findViewById(R.id.input))
        assertEquals(10, DataBaseManager.getSonIcon("化学"))
        assertEquals(Color.GREEN, DataBaseManager.getSonColor("化学"))

        activity = start(edit)
        // Delete removes the son's row and finishes the activity.
        activity.findViewById<Button>(R.id.delete).performClick()
        assertEquals(0, DataBaseManager.getSonCount())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun moreThanThreeSonsNeedALicence() {
        DataBaseManager.addFather("理科")
        // With four sons stored, proceed on a fifth opens a dialog instead of saving. Its positive
        // button leads to PaymentActivity, and the count stays four.
        for (son in listOf("物理", "化学", "生物", "地理")) DataBaseManager.setSon(son, 1, "理科")
        val activity = start()
        activity.findViewById<EditText>(R.id.input).setText("天文")
        // The father is set directly on the TextView that proceed reads, which skips the pick
        // dialog.
        activity.findViewById<TextView>(R.id.father).text = "理科"
        activity.proceed(activity.findViewById(R.id.input))
        val dialog = latestDialog()
        assertEquals("支持", dialog.getActionButton(WhichButton.POSITIVE).text.toString())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(PaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(4, DataBaseManager.getSonCount())
    }
}

/*
 * Tests that SplashActivity starts MainActivity after its delay and finishes, and that
 * MainActivity built from that intent creates its panel and data.db.
 */
package com.zalbera.studywithme

import android.os.Looper
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun opensMainActivityAfterThreeSecondsAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Real time has to pass before the delayed start is due; idle then runs it on the main
        // looper.
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById<LinearLayout>(R.id.panel))
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("data.db").exists())
    }
}

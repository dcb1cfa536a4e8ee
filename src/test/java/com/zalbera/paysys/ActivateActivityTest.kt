/*
 * Tests ActivateActivity and Pay.check under Robolectric. Keys are built by encrypting a JSON
 * object with Cryption.encrypt, typed into the key field and submitted through activate, and each
 * refusal is read as the message of the latest MaterialDialog. The second test writes straight
 * through DataUnit under Build.FINGERPRINT plus the package name, then expects Pay.check to stay
 * false.
 */
package com.zalbera.paysys

import android.os.Build
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.zalbera.studywithme.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivateActivityTest {
    /**
     * Every key carries the fields ID, generateTimeMillis and data, so the cases below differ only
     * in the owner id or the age.
     */
    private fun key(id: String, generated: Long) = Cryption.encrypt(
        content = JSONObject().put("ID", id).put("generateTimeMillis", generated).put("data", "x").toString()
    )

    @Test
    fun refusedKeysShowTheirMessageAndStoreNothing() {
        val activity = Robolectric.buildActivity(ActivateActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<TextView>(R.id.ID).text.toString())
        // One week is 604800000 ms; the expired case subtracts it plus another second from now, so
        // that key is just over a week old.
        val week = 1000L * 60 * 60 * 24 * 7
        // The cases run from the coarsest refusal to the finest: text that does not decrypt,
        // encrypted text that is not the expected JSON, a key for another package, and an expired
        // key for this package.
        for ((key, message) in listOf(
            "not a key" to "密钥格式错误",
            Cryption.encrypt(content = "plain text") to "非官方密钥",
            key("com.example.other", System.currentTimeMillis()) to "该密钥不适合本软件",
            key(activity.packageName, System.currentTimeMillis() - week - 1000) to "密钥已失效"
        )) {
            activity.findViewById<EditText>(R.id.login_module_pa).setText(key)
            activity.activate(activity.findViewById(R.id.login_module_pa))
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            assertEquals(message, dialog.findViewById<TextView>(R.id.md_text_message).text.toString())
            dialog.dismiss()
        }
        // None of the four refusals may leave a key that Pay.check accepts.
        assertFalse(Pay.check(activity))

        activity.findViewById<ImageView>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkReadsTheStoredKey() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(Pay.check(context))
        // a stored file that does not decrypt is refused too
        DataUnit.save(context, Build.FINGERPRINT + context.packageName, "not a key")
        assertEquals("not a key", DataUnit.read(context, Build.FINGERPRINT + context.packageName))
        assertFalse(Pay.check(context))
    }
}

package com.zalbera.paysys

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.sun.net.httpserver.HttpServer
import com.zalbera.studywithme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {
    private var server: HttpServer? = null

    // serves stubs/server on the loopback address that src/test/res gives Repertory
    private fun serve() {
        // The port is fixed because it has to match the address the activity requests. Backlog 0
        // leaves the queue length to the JDK default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
            createContext("/") { exchange ->
                val file = File("stubs/server" + exchange.requestURI.path)
                val body = if (file.isFile) file.readBytes() else null
                // A path with no file gets 404 and a length of -1, which HttpServer treats as no
                // body. Http.run keeps null for any such non-200 answer.
                exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }
    }

    @After
    fun stop() {
        // Without this, port 8765 stays bound and HttpServer.create in the next test's serve
        // throws.
        server?.stop(0)
    }

    private fun load(): PaymentActivity {
        val activity = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        val loading = activity.findViewById<ProgressBar>(R.id.loading)
        // Up to 100 rounds of 50 ms, about five seconds, for the request running off the main
        // thread. Each idle runs whatever has been posted to the main looper, which is where the
        // spinner gets hidden.
        for (i in 1..100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            if (loading.visibility == View.GONE) break
        }
        // This fails here, not in the caller, when the page never finished loading.
        assertEquals(View.GONE, loading.visibility)
        return activity
    }

    @Test
    fun showsThePriceFromThePaymentFile() {
        serve()
        val activity = load()
        // The expected text is a currency sign followed by the price printed with one decimal, as
        // a Float or Double prints it.
        assertEquals("\uffe510.0", activity.findViewById<TextView>(R.id.textView2).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.include_payment).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.include_net_error).visibility)
        assertEquals(String.format(activity.getString(R.string.activate), activity.getString(R.string.app_name)),
            activity.findViewById<TextView>(R.id.ID).text.toString())
    }

    @Test
    fun showsTheNetErrorWithoutServer() {
        val activity = load()
        // With no server the request fails, so the activity shows a toast and swaps the payment
        // panel for the error panel.
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.include_net_error).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.include_payment).visibility)
    }

    @Test
    fun paymentActions() {
        serve()
        val activity = load()
        // The !! fails the test when no content provider is registered under this authority.
        activity.contentResolver.acquireContentProviderClient("com.zalbera.studywithme.com.squareup.picasso")!!.close()

        activity.findViewById<View>(R.id.contact).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", chat.dataString)
        activity.findViewById<View>(R.id.activate).performClick()
        assertEquals(ActivateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Each payment button opens a dialog with an image. Its positive button tries to open an
        // outside app, and since Robolectric resolves no such app, each press ends in that
        // button's failure toast.
        for ((button, toast) in listOf(R.id.zhi to "打开支付宝失败,换个方式吧！", R.id.wx to "打开微信失败,换个方式吧！", R.id.qq to "打开Tim失败,换个方式吧！")) {
            activity.findViewById<View>(button).performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            assertNotNull(dialog.getCustomView().findViewById<ImageView>(R.id.imageView).drawable)
            dialog.getActionButton(WhichButton.POSITIVE).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Four toasts in all, one more than the loop checks; the clipboard must also hold the
        // contact address after the steps above.
        assertEquals(4, ShadowToast.shownToastCount())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("studywithme@example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}

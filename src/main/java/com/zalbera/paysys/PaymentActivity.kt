/*
 * Shows a payment screen that loads its price and QR image names from a remote JSON file and then
 * hands the user off to an external app. On creation a worker thread fetches and parses the file
 * into paymentInfo. It then posts UI changes through the shared handler: the payment panel on
 * success, the error panel on failure. onClick reads paymentInfo to build the QR dialog, so the
 * image buttons rely on that fetch having finished.
 */
package com.zalbera.paysys

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import org.json.JSONObject

class PaymentActivity : AppCompatActivity() {
    /**
     * Handler() binds to the looper of the thread creating the activity, which is the main thread,
     * so every posted block runs where views may be touched.
     */
    private val handler = Handler()
    /**
     * Stays null until the background fetch parses successfully; written by the worker thread and
     * read by onClick.
     */
    var paymentInfo: PaymentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // The translucent status flag exists only from that API level, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        initBar()
        syncHttpStatus()
    }

    private fun initBar() {
        findViewById<TextView>(R.id.ID).text =
            String.format(getString(R.string.activate), getString(R.string.app_name))
        // The back arrow just closes this screen.
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    private fun syncHttpStatus() {
        val loading = findViewById<ProgressBar>(R.id.loading)
        loading.visibility = View.VISIBLE
        // Network I/O runs on a separate thread because the main thread must not block on it.
        object : Thread() {
            override fun run() {
                try {
                    val http = Http()
                    // The address is the repertory string plus packageName plus "/payment.json",
                    // so each package reads its own file; run() completes the request before
                    // getBody is read.
                    http.setGet(getString(R.string.Repertory) + packageName + "/payment.json").run()
                    val body = http.getBody()
                    // A null body or non-object JSON throws here and lands in the catch below.
                    val obj = JSONObject(body!!)
                    paymentInfo = Gson().fromJson(obj.toString(), PaymentInfo::class.java)
                    // Float.toString formats the amount, so mount 10f becomes "10.0" and 9.9f
                    // becomes "9.9".
                    val price = "\uffE5" + paymentInfo!!.mount.toString()
                    // View updates must happen on the UI thread
                    handler.post {
                        findViewById<TextView>(R.id.textView2).text = price
                        findViewById<View>(R.id.include_payment).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.post {
                        Toast.makeText(this@PaymentActivity, e.toString(), Toast.LENGTH_LONG).show()
                        findViewById<View>(R.id.include_net_error).visibility = View.VISIBLE
                    }
                } finally {
                    // Posted after the success or failure block, so the spinner hides last since
                    // the handler runs posts in order.
                    handler.post { findViewById<ProgressBar>(R.id.loading).visibility = View.GONE }
                }
            }
        }.start()
    }

    fun onClick(v: View) {
        // Matches by view identity, so only those exact buttons in this layout take these
        // branches.
        if (v == findViewById<Button>(R.id.contact)) { //跳转客服
            try { //跳转QQ
                val uri =
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")
                // The catch reports the case where no installed app handles this scheme.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "打开QQ/Tim失败", Toast.LENGTH_LONG).show()
            }
        } else if (v == findViewById<Button>(R.id.activate)) { //跳转激活
            startActivity(Intent(this, ActivateActivity::class.java))
        } else { //打开收款二维码
            val md = MaterialDialog(this)
            md.customView(R.layout.saoma)
            val imageView = md.getCustomView().findViewById<ImageView>(R.id.imageView)
            when (v.id) {
                // The same local icon serves as placeholder and error image, so a failed download
                // still shows something.
                R.id.zhi -> Picasso.get().load("https://resources.example/p/Resources/d/Resources/git/raw/master/" + packageName + "/" + paymentInfo!!.aliImage)
                    .placeholder(R.mipmap.ali).error(R.mipmap.ali).into(
                        imageView
                    )
                R.id.wx -> Picasso.get().load("https://resources.example/p/Resources/d/Resources/git/raw/master/" + packageName + "/" + paymentInfo!!.WeImage)
                    .placeholder(R.mipmap.wx).error(R.mipmap.wx).into(
                        imageView
                    )
                R.id.qq -> Picasso.get().load("https://resources.example/p/Resources/d/Resources/git/raw/master/" + packageName + "/" + paymentInfo!!.QQImage)
                    .placeholder(R.mipmap.qq).error(R.mipmap.qq).into(
                        imageView
                    )
            }
            // The lambda captures v, so the dialog button launches the app matching the clicked QR
            // button.
            md.positiveButton(text = "跳转", click = { //跳转收款方式
                when (v.id) {
                    R.id.zhi -> try {
                        // The account string is copied first so the user can paste it after the
                        // app opens; a null paymentInfo copies null text.
                        val mClipboardManager =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        mClipboardManager.setPrimaryClip(
                            ClipData.newPlainText(
                                "newPlainTextLabel",
                                paymentInfo?.aliZhi
                            )
                        )
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed; any exception from the launch is reported by the toast.
                        val mainAlipayIntent =
                            applicationContext.packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone")
                        startActivity(mainAlipayIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "打开支付宝失败,换个方式吧！", Toast.LENGTH_LONG).show()
                    }
                    R.id.wx -> try { //打开微信界面,扫一扫 二维码图片
                        startActivity(
                            applicationContext.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "打开微信失败,换个方式吧！", Toast.LENGTH_LONG).show()
                    }
                    // If launching the first package throws, a second package is tried before
                    // giving up.
                    R.id.qq -> { //打开QQ/Tim界面,扫一扫 二维码图片
                        try {
                            startActivity(
                                applicationContext.packageManager.getLaunchIntentForPackage(
                                    "com.tencent.mobileqq"
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(this, "打开QQ失败,尝试打开Tim", Toast.LENGTH_LONG).show()
                            try {
                                startActivity(
                                    applicationContext.packageManager.getLaunchIntentForPackage(
                                        "com.tencent.tim"
                                    )
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                Toast.makeText(this, "打开Tim失败,换个方式吧！", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            })
            // The dialog shows at once while the image finishes loading into it.
            md.show()
        }
    }
}

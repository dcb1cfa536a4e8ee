/*
 * Lets the user paste an activation key, decrypts it with Cryption and checks its JSON fields
 * against this package and a seven-day age limit. On success it stores the key's inner data field
 * through DataUnit under the device fingerprint plus package name, the same path Pay.check reads.
 * A dialog reports the outcome.
 */
package com.zalbera.paysys

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog

import org.json.JSONObject

class ActivateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        initBar()
    }

    private fun initBar() {
        //设置APP名称
        findViewById<TextView>(R.id.ID).text = getString(R.string.app_name)
        //设置返回按钮
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

    }

    /**
     * Called with the tapped view. s is reassigned just before each stage, so if that stage
     * throws, the catch shows the message for the stage that failed. Only a dialog reached without
     * an exception closes the activity on OK.
     */
    fun activate(view: View) {
        Log.v("view", view.toString())
        val pa = findViewById<EditText>(R.id.login_module_pa)
        val r = pa.text.toString()
        var s = "密钥格式错误"
        try {
            val pt = Cryption.decrypt(content = r)
            s = "非官方密钥"
            val jo = JSONObject(pt)
            val id = jo.getString("ID")
            val generateTimeMillis = jo.getLong("generateTimeMillis")
            val data = jo.getString("data")
            s = "该密钥不适合本软件"
            if (id == packageName) {
                s = "密钥已失效"
                // 1000*60*60*24*7 = 604,800,000 ms, one week, which still fits in an Int. A key
                // that is older than this, or whose ID differs, skips the save but still reaches
                // the closing dialog with the message set before the failed test.
                if (System.currentTimeMillis() - generateTimeMillis < 1000 * 60 * 60 * 24 * 7) {
                    s = "密钥核心错误,请购买正版密钥"
                    // the inner data must decrypt to valid JSON
                    JSONObject(Cryption.decrypt(content = data))
                    s = "已成功激活,感谢支持-o-"
                    DataUnit.save(this, Build.FINGERPRINT + packageName, data)
                }
            }
            MaterialDialog(this).show {
                title(text = "提示")
                message(text = s)
                positiveButton(text = "OK") {
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MaterialDialog(this).show {
                title(text = "提示")
                message(text = s)
                positiveButton(text = "OK")
            }
        }
    }

}

/*
 * Shows a splash screen with the same translucent status bar styling as MainActivity, then after
 * three seconds opens MainActivity and closes itself.
 */
package com.zalbera.studywithme

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option

        // Waits 3000 ms on a background thread so the UI thread is not blocked; finish removes the
        // splash so Back does not return to it.
        object : Thread() {
            override fun run() {
                sleep(3000)
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        }.start()
    }
}

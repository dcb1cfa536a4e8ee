/*
 * Builds the main screen: for each father from DataBaseManager, a header followed by its sons laid
 * out three per row, rebuilt on create and on every resume. Tapping a son stores it with setTemp
 * and opens a dialog that cannot be dismissed and shows the elapsed study time, plus an ongoing
 * notification. A background thread refreshes that time each second while the volatile proceed
 * flag stays true. Pressing finish saves through DataBaseManager.save, clears proceed so the
 * thread stops, and cancels the notifications. On launch, when DataBaseManager.starting() is true,
 * the dialog reopens for the name from getStartName.
 */
package com.zalbera.studywithme

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MainActivity : AppCompatActivity() {
    @Volatile
    internal var proceed: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lays content out under a translucent status bar and asks for dark status bar icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_main)
        // Opened before any view is built, because init and starting below both query
        // DataBaseManager.
        DataBaseManager.create(this, "data.db", 1)
        DataBaseManager.init()
        findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    AddSonActivity::class.java
                )
            )
        }
        findViewById<ImageView>(R.id.analysis).setOnClickListener { startActivity(Intent(this, AnalysisActivity::class.java)) }
        // The panel is filled first, so a reopened dialog appears over a complete list.
        init()
        starting()
    }

    private fun starting() {
        if (DataBaseManager.starting()) {
            showDialog(DataBaseManager.getStartName())
        }
    }

    private fun showDialog(son: String) {
        // Set before the refresh thread starts so its loop runs at least once.
        proceed = true
        val dialog = MaterialDialog(this)
        dialog.title(text = son)
        // Elapsed time is measured from DataBaseManager.getStartTime(), not from when the dialog
        // opened, so a reopened dialog keeps counting from the stored start.
        dialog.message(text = showTime(System.currentTimeMillis() - DataBaseManager.getStartTime()))
        dialog.cornerRadius(7f)
        dialog.cancelable(false)
        sendSimpleNotification(son)
        // With cancelable(false), this button is the only way to close the dialog and stop the
        // thread.
        dialog.positiveButton(text = "finish") {
            DataBaseManager.save()
            proceed = false
            cleanNotification()
        }
        object : Thread() {
            override fun run() {
                // Refreshes the elapsed time about once a second, on the UI thread, until proceed
                // turns false.
                while (proceed) {
                    // Sleeps before each update, so the first refresh comes a second after the
                    // message set above, and one more update can follow a finish.
                    sleep(1000)
                    runOnUiThread { dialog.message(text = showTime(System.currentTimeMillis() - DataBaseManager.getStartTime())) }
                }
            }
        }.start()
        dialog.show()
    }

    /**
     * Integer division truncates: 125500 ms gives 125500/60000 = 2 minutes, then (125500 -
     * 120000)/1000 = 5 seconds, so "已经学习:2分钟5秒了".
     */
    fun showTime(millis: Long): String {
        return "已经学习:" + millis / (1000 * 60) + "分钟" +
                (millis - (millis / (1000 * 60)) * 1000 * 60) / 1000 + "秒了"
    }

    private fun init() {
        // Cleared because init runs again on every resume; without this the rows would be
        // duplicated.
        findViewById<LinearLayout>(R.id.panel).removeAllViews()
        for (father in DataBaseManager.getFathers()) {
            // A father header is added only when that father has at least one son.
            if (DataBaseManager.getSonsByFather(father).size > 0) findViewById<LinearLayout>(R.id.panel).addView(
                getFatherView(
                    father
                )
            )
            var son1 = ""
            var son2 = ""
            var count = 0
            for (son in DataBaseManager.getSonsByFather(father)) {
                // Sons are buffered into triples; with five sons, counts 1 to 3 emit row (a, b,
                // c), then d and e fill son1 and son2.
                count++
                when (count % 3) {
                    1 -> son1 = son
                    2 -> son2 = son
                    0 -> {
                        findViewById<LinearLayout>(R.id.panel).addView(getSonListView(son1, son2, son))
                        son1 = ""
                        son2 = ""
                    }
                }
            }
            // A partial last row is padded with "", e.g. the five-son case adds (d, e, "").
            if (count % 3 != 0) findViewById<LinearLayout>(R.id.panel).addView(getSonListView(son1, son2, ""))
        }
    }

    fun getFatherView(father: String): View =
        LayoutInflater.from(this).inflate(R.layout.father, null).apply {
            this.findViewById<TextView>(R.id.father_name).text = father
        }

    private fun getSonListView(son1: String, son2: String, son3: String): View =
        LayoutInflater.from(this).inflate(R.layout.son_list, null).apply {
            // An empty name leaves that slot blank.
            if (son1 != "") this.findViewById<RelativeLayout>(R.id.layout1).addView(getSonView(son1))
            if (son2 != "") this.findViewById<RelativeLayout>(R.id.layout2).addView(getSonView(son2))
            if (son3 != "") this.findViewById<RelativeLayout>(R.id.layout3).addView(getSonView(son3))
        }

    private fun getSonView(son: String): View =
        LayoutInflater.from(this).inflate(R.layout.son, null).apply {
            this.findViewById<ImageView>(R.id.imageView2).setImageBitmap(getAssetsBitmap(DataBaseManager.getSonIcon(son)))
            this.findViewById<TextView>(R.id.son_title).text = son
            this.isClickable = true//开关点击
            this.findViewById<ImageView>(R.id.bg).setOnClickListener {
                // setTemp runs before showDialog, so the chosen son is stored before the session
                // display starts.
                DataBaseManager.setTemp(son)
                showDialog(son)
            }
            this.findViewById<ImageView>(R.id.bg).setOnLongClickListener {
                startActivity(Intent(this@MainActivity, AddSonActivity::class.java).putExtra("MODE_EDIT", true).putExtra("SON", son))
                // Returning true consumes the long press so the click listener does not also fire.
                true
            }
        }


    /**
     * Index 3 opens assets/icons/(3).png; use closes the stream after decoding.
     */
    private fun getAssetsBitmap(index: Int): Bitmap =
        assets.open("icons/($index).png").use { BitmapFactory.decodeStream(it) }


    /**
     * 更新通知
     */

    private fun sendSimpleNotification(son: String) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager; //获取NotificationManager实例
        // A fixed id means each new notify replaces the previous study notification.
        val notifyId = 0; // 每个通知指定一个id通知的唯一表示
        val channelId = "AppTestNotificationId";
        // 点击跳转的intent
        val clickIntent = Intent(this, MainActivity::class.java);
        clickIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this one; SINGLE_TOP reuses
        // this activity when it is on top.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );
        val channelName = "显示正在学习";
        //Android O以上获取channelId的方式Android O及以上创建Notification需要传入渠道id，可以通过获取NotificationChannel的id获取。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(this, "Android 9以下的通知栏通知未适配", Toast.LENGTH_SHORT).show();
            return;
        } else {
            val builder = Notification.Builder(this, channelId);
            builder.setSmallIcon(R.drawable.ic_study) // 设置通知的小图标，仅在状态栏显示
                .setContentTitle("正在学习\"" + DataBaseManager.getFatherBySon(son) + "\"") // 设置通知的标题
                .setContentText("《" + son + "》") // 设置通知的内容
                .setAutoCancel(false) // 打开程序后图标不消失
                .setOngoing(true) // 表示常驻型Notification，它一般用来表示应用在后台运行
                .setShowWhen(true)
                .setWhen(DataBaseManager.getStartTime())
                .setLargeIcon(getAssetsBitmap(DataBaseManager.getSonIcon(son)))
                ;
            builder.setContentIntent(pendingIntent);
            val channel = NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_HIGH
            )
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channelId);

            manager.notify(notifyId, builder.build());
        }
    }

    private fun cleanNotification() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Cancels every notification this app has posted, not only id 0.
        manager.cancelAll()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the list so sons added or edited in AddSonActivity appear on return.
        init()
    }


}

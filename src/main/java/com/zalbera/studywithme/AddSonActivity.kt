/*
 * Screen for creating or editing a son entry: a name, one of 150 asset icons, a colour and a
 * chosen father, all written through DataBaseManager. onCreate builds the icon grid and wires up
 * the name field, the colour picker and the cancel and delete buttons. In edit mode, initEditInfo
 * preloads the stored values and locks the name. mIndex and mColor hold the current picks until
 * proceed validates and saves them, unless the purchase check stops it.
 */
package com.zalbera.studywithme

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItems
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.zalbera.paysys.Pay
import com.zalbera.paysys.PaymentActivity

class AddSonActivity : AppCompatActivity() {
    /**
     * Current colour choice. It starts at the default, is overwritten by the colour dialog or by
     * stored data in edit mode, and is saved by proceed.
     */
    var mColor = Color.parseColor("#FF545C")
    /**
     * Number of the chosen icon asset, which proceed saves as the icon.
     */
    private var mIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent status bar together with layout-fullscreen lets content draw under the
        // status bar, and the light flag switches the status-bar icons to dark.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.add_son)
        findViewById<EditText>(R.id.input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // The colour label mirrors the typed name as a live preview.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.color).text = s
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // The head preview starts by showing icon 12, and tapping a grid icon replaces its image.
        findViewById<ConstraintLayout>(R.id.head).addView(getHead(12))
        initPanelGroup(findViewById<LinearLayout>(R.id.list1))
        findViewById<TextView>(R.id.color).text = getString(R.string.supreme)
        findViewById<TextView>(R.id.color).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Parsed into ARGB ints on every tap. The first entry matches the default mColor.
                val colors = getPrimaryColors(
                    "FF545C",
                    "f44336",
                    "e91e63",
                    "9c27b0",
                    "673ab7",
                    "3f51b5",
                    "2196f3",
                    "03a9f4",
                    "00bcd4",
                    "009688",
                    "4caf50",
                    "8bc34a",
                    "cddc39",
                    "ffeb3b",
                    "ffc107",
                    "ff9800",
                    "ff5722",
                    "795548",
                    "9e9e9e",
                    "607d8b"
                )
                val dialog = MaterialDialog(this@AddSonActivity)
                dialog.title(text = "Theme Color")
                dialog.cornerRadius(res = null, literalDp = 7.0f)

                // Picking a colour updates mColor and the label at once, and OK only dismisses the
                // dialog.
                dialog.colorChooser(colors = colors) { dialog, color ->
                    mColor = color
                    findViewById<TextView>(R.id.color).setBackgroundColor(color)
                }

                dialog.positiveButton(res = null, text = "OK", click = null)
                dialog.show()
            }
        })
        // Edit mode runs after the default label text is set, so the stored name replaces that
        // text. A missing SON extra falls back to an empty name.
        if (intent.getBooleanExtra("MODE_EDIT", false)) {
            initEditInfo(intent.getStringExtra("SON") ?: "")
        }
        findViewById<Button>(R.id._button_no).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<Button>(R.id.delete).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // Deletes by the current name field, which in edit mode holds the locked original
                // name.
                DataBaseManager.deleteSon(findViewById<EditText>(R.id.input).text.toString())
                finish()
            }
        })

    }

    /**
     * Each code gets a '#' prefix before Color.parseColor, which throws IllegalArgumentException
     * on malformed input. For example, "FF545C" becomes #FF545C, which parses to the opaque int
     * 0xFFFF545C.
     */
    fun getPrimaryColors(vararg hexCodes: String): IntArray {
        val colors = ArrayList<Int>()
        for (hexCode in hexCodes) {
            colors.add(Color.parseColor("#$hexCode"))
        }
        return colors.toIntArray()
    }

    private fun initEditInfo(son: String) {
        // Saving without picking a new icon or colour keeps the stored ones.
        mColor = DataBaseManager.getSonColor(son)
        mIndex = DataBaseManager.getSonIcon(son)
        findViewById<EditText>(R.id.input).setText(son)
        // Disabling the field prevents renaming, because every DataBaseManager call here is keyed
        // by this name.
        findViewById<EditText>(R.id.input).isEnabled = false
        findViewById<TextView>(R.id.color).text = son
        findViewById<Button>(R.id.delete).visibility = View.VISIBLE
        findViewById<TextView>(R.id.color)
            .setBackgroundColor(mColor)
        findViewById<ConstraintLayout>(R.id.head).get(0)
            .findViewById<ImageView>(R.id._bg)
            .setImageBitmap(getAssetsBitmap(mIndex))

        findViewById<TextView>(R.id.father).text = DataBaseManager.getFatherBySon(son)
    }

    /**
     * Builds the icon picker as columns of three. Icons 1 to 150 go into a vertical LinearLayout,
     * which is added to panel after every third icon, giving 50 columns. For example, i = 3 closes
     * the first column, which holds icons 1, 2 and 3.
     */
    private fun initPanelGroup(panel: LinearLayout) {
        var column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        for (i in 1..150) {
            column.addView(getHeadType2(i))
            // 每三个一组
            if (i % 3 == 0) {
                panel.addView(column)
                column = LinearLayout(this)
                column.orientation = LinearLayout.VERTICAL
            }
        }

        // Handles a partial last column. Because 150 is a multiple of 3, the loop ends on a full
        // column, so this adds nothing unless the range changes.
        if (column.childCount != 0) panel.addView(column)
    }

    fun getHead(index: Int): View {
        // Inflating with a null parent drops the root's layout params, so the caller's addView
        // supplies default ones.
        val rootView: View = LayoutInflater.from(this).inflate(R.layout.son_head_type1, null)
        rootView.findViewById<ImageView>(R.id._bg).setImageBitmap(getAssetsBitmap(index))
        return rootView
    }

    fun getHeadType2(index: Int): View {
        val rootView: View = LayoutInflater.from(this).inflate(R.layout.son_head_type2, null)
        rootView.findViewById<ImageView>(R.id.imageView)
            .setImageBitmap(getAssetsBitmap(index))
        // Each click copies this icon into the head preview and records its index for proceed.
        rootView.setOnClickListener {
            findViewById<ViewGroup>(R.id.head).get(0)
                .findViewById<ImageView>(R.id._bg).setImageBitmap(getAssetsBitmap(index))
            mIndex = index
        }
        return rootView
    }

    private fun getAssetsBitmap(index: Int): Bitmap {
        // Icon files are named with the index in parentheses; for example, index 7 opens
        // icons/(7).png. use closes the stream after decoding, and a missing file throws
        // IOException.
        return assets.open("icons/($index).png").use { BitmapFactory.decodeStream(it) }
    }

    fun proceed(v: View) {
        // The purchase prompt appears only when Pay.check returns false and getSonCount exceeds 3.
        // Otherwise the entry is validated and saved.
        if (!Pay.check(this) && DataBaseManager.getSonCount() > 3) {
            val dialog = MaterialDialog(this)
            dialog.title(res = null, text = "Hi")
            dialog.message(res = null, text = "购买软件解锁全部功能，就两块钱支持一下呗！")
            // The positive button opens PaymentActivity, and the negative one only dismisses the
            // dialog.
            dialog.positiveButton(res = null, text = "支持") {
                startActivity(
                    Intent(
                        this,
                        PaymentActivity::class.java
                    )
                )
            }
            dialog.negativeButton(res = null, text = " 下次一定", click = null)
            dialog.show()
        } else {
            val sonName = findViewById<EditText>(R.id.input).editableText.toString()
            if (TextUtils.isEmpty(sonName)) {
                Snackbar.make(v, "name is empty", BaseTransientBottomBar.LENGTH_SHORT).show()
                return
            }
            // Both checks return before any write, so a blocked save leaves the database
            // untouched.
            if (findViewById<TextView>(R.id.father).text.toString() == "") {
                Snackbar.make(v, "father is empty", BaseTransientBottomBar.LENGTH_SHORT).show()
                return
            }
            // setSon writes the name, icon index and father, and then setSonColor stores mColor
            // under the same name.
            DataBaseManager.setSon(
                sonName,
                mIndex,
                findViewById<TextView>(R.id.father).text.toString()
            )
            DataBaseManager.setSonColor(sonName, mColor)
            finish()
        }
    }

    fun setFather(v: View) {
        val fathers = DataBaseManager.getFathers()
        val dialog = MaterialDialog(this)
        dialog.title(res = null, text = "Select One:")
        // The chosen item's text is copied into the father label. The index is ignored, and
        // nothing is saved until proceed.
        dialog.listItems(items = fathers) { _, index, text ->
            findViewById<TextView>(R.id.father).text = text
        }
        dialog.cornerRadius(res = null, literalDp = 7.0f)
        dialog.show()
    }

    fun addFather(v: View) {
        val dialog = MaterialDialog(this)
        dialog.title(res = null, text = "Add One:")
        dialog.cornerRadius(res = null, literalDp = 7.0f)
        // A fresh EditText serves as the dialog's input. The when checks its type before reading
        // it, and whatever text it holds, including an empty string, is passed to addFather.
        dialog.customView(view = EditText(this))

        dialog.positiveButton(res = null, text = "Done") { dialog ->

            val view = dialog.getCustomView()
            when(view){
                is EditText->DataBaseManager.addFather(view.editableText.toString())
            }
        }
        dialog.show()
    }
}

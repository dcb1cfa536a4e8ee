/*
 * Reports whether this device holds an activation by reading the saved data and accepting it only
 * if it decrypts to valid JSON; any failure, including a missing file, yields false.
 */
package com.zalbera.paysys

import android.content.Context
import android.os.Build
import android.util.Log

import org.json.JSONObject

object Pay {

    private fun localCheck(context: Context): Boolean {
        return try {
            //获取key
            val key = DataUnit.read(context, Build.FINGERPRINT + context.packageName)
            JSONObject(
                Cryption.decrypt(content = key)
            )
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun check(context: Context): Boolean {
        Log.v("PaySysVersion","1.1")
        return localCheck(context)
    }
}

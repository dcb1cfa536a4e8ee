/*
 * Stores and loads a string in an app-private file named by the MD5 hex of a logical path. Content
 * is Base64-encoded on write and decoded on read. ActivateActivity writes the activation data this
 * way, and Pay reads it back with the same path.
 */
package com.zalbera.paysys

import android.content.Context
import android.util.Base64
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object DataUnit {

    fun save(context: Context, path: String, content: String) {
        Log.v("-w", md5(path))
        try {
            val fos =
                context.openFileOutput(
                    md5(path),
                    Context.MODE_PRIVATE
                )
            fos.write(based64(content))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Throws if the file does not exist, and Pay relies on that exception to report no activation.
     * Lines are joined without separators, which drops the line breaks that Base64.DEFAULT inserts
     * when encoding.
     */
    fun read(context: Context, path: String): String {
        Log.v("-r", md5(path))
        val reader = BufferedReader(
            InputStreamReader(
                context.openFileInput(
                    md5(path)
                )
            )
        )
        val stringBuilder = StringBuilder()
        var line = reader.readLine()
        while (line != null) {
            stringBuilder.append(line)
            line = reader.readLine()
        }
        reader.close()
        return deBase64(stringBuilder.toString())
    }

    fun md5(content: String): String {//只能留下一个看起来像MD5的文件名
        var bi: BigInteger? = null
        try {
            val md: MessageDigest = MessageDigest.getInstance("MD5")
            md.update(content.toByteArray())
            //返回md5码
            bi = BigInteger(md.digest())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bi?.toString(16) ?: "MD5 ERROR"
    }

    fun based64(content: String): ByteArray {
        return try {
            Base64.encode(content.toByteArray(), Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            byteArrayOf(0)
        }
    }


    fun deBase64(content: String): String {
        return try {
            String(Base64.decode(content.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            "ERROR"
        }
    }
}

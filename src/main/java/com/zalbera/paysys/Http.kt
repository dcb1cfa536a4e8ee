package com.zalbera.paysys

import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP GET: setGet(url).run(), then getBody() gives the response body, or null when the
 * request failed or the server did not answer 200.
 */
class Http {
    private var url: String? = null
    private var body: String? = null

    fun setGet(url: String): Http {
        this.url = url
        return this
    }

    fun run() {
        body = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK)
                    connection.inputStream.bufferedReader().use { it.readText() }
                else null
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getBody(): String? = body
}

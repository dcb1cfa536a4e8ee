/*
 * Decrypts and encrypts strings with AES in CBC mode with PKCS5 padding. It uses default key and
 * IV strings unless callers pass their own, and ciphertext travels as Base64 text.
 */
package com.zalbera.paysys

import android.util.Base64

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Cryption {


    fun decrypt(
        password: String = "0123456789abcdef",
        content: String,
        ivParameter: String = "FFFFFFFFFFFFFFFF"
    ): String {
        val key = SecretKeySpec(password.toByteArray(Charset.forName("ASCII")), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(ivParameter.toByteArray()))
        // The Base64 decoding runs first. Malformed Base64, a wrong key or bad padding throws, and
        // ActivateActivity and Pay both treat that exception as an invalid key.
        return String(cipher.doFinal(decodeBuffer(content)))
    }

    fun encrypt(
        password: String = "0123456789abcdef",
        content: String,
        ivParameter: String = "FFFFFFFFFFFFFFFF"
    ) : String {
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val key = SecretKeySpec(password.toByteArray(), "AES")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ivParameter.toByteArray()))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.DEFAULT)
    }

    private fun decodeBuffer(content: String): ByteArray {
        return Base64.decode(content, Base64.DEFAULT)
    }

}

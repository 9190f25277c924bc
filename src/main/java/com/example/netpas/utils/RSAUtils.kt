/*
 * Encrypts text with a Base64 public key and decrypts Base64 ciphertext with a Base64 private key,
 * both using RSA with PKCS1 padding in ECB mode. The public methods only forward to private ones.
 * Those decode the key, process the data in fixed-size blocks, join the results and return Base64
 * text or a decoded string. Any failure is printed and returns null rather than throwing.
 */
package com.example.netpas.utils

import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

object RSAUtils {
    private const val KEY_RSA = "RSA"
    /**
     * With PKCS1 padding, one block carries at most the key length minus 11 bytes. So 117 fits a
     * 128-byte key, whose ciphertext blocks are 128 bytes, the decrypt size below.
     */
    private const val MAX_ENCRYPT_BLOCK = 117
    private const val MAX_DECRYPT_BLOCK = 128
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    fun encrypt(data: String, publicKey: String?): String? {
        return encryptByPublicKey(data, publicKey)

    }

    fun decrypt(data: String?, privateKey: String?): String? {
        return decryptByPrivateKey(data, privateKey)
    }

    /*
     * 使用公钥加密
     * */
    private fun encryptByPublicKey(encryptingStr: String, publicKeyStr: String?): String? {
        try {
            val publicKey = decryptBase64(publicKeyStr)
            // The public key must be X.509 encoded, and the private key in decryptByPrivateKey
            // must be PKCS#8 encoded.
            val keySpec = X509EncodedKeySpec(publicKey)
            val encryptingStrByte = encryptingStr.toByteArray()

            val keyFactory = KeyFactory.getInstance(KEY_RSA)
            val key = keyFactory.generatePublic(keySpec)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encryptingStrLen = encryptingStrByte.size
            val out = ByteArrayOutputStream()
            var i = 0
            var j = 0
            // Each doFinal encrypts one block. For 300 bytes the offsets are 0, 117 and 234, with
            // lengths 117, 117 and 66, giving 384 bytes of ciphertext. i is recomputed from the
            // block count j rather than added to.
            while (encryptingStrLen - i > 0) {
                val cache: ByteArray = if (encryptingStrLen - i > MAX_ENCRYPT_BLOCK) {
                    cipher.doFinal(encryptingStrByte, i, MAX_ENCRYPT_BLOCK)
                } else {
                    cipher.doFinal(encryptingStrByte, i, encryptingStrLen - i)
                }
                out.write(cache, 0, cache.size)
                i = ++j * MAX_ENCRYPT_BLOCK
            }
            val result = out.toByteArray()
            out.close()
            return encryptBase64(result)
        } catch (e: Exception) {
            // 异常直接返回空
            e.printStackTrace()
            return null
        }
    }

    /**
     *
     * 　　 * 使用私钥解密
     *
     */
    private fun decryptByPrivateKey(encryptedStr: String?, privateKeyStr: String?): String? {
        try {
            val privateKey = decryptBase64(privateKeyStr)
            val keySpec = PKCS8EncodedKeySpec(privateKey)
            val encryptedStrByte = decryptBase64(encryptedStr)
            val encryptionStrLen = encryptedStrByte.size
            val keyFactory = KeyFactory.getInstance(KEY_RSA)
            val key = keyFactory.generatePrivate(keySpec)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key)

            val out = ByteArrayOutputStream()
            var i = 0
            var j = 0
            // Ciphertext is split into 128-byte blocks, each decrypted on its own and appended in
            // order. Output of encryptByPublicKey made with the matching key therefore comes back
            // as the original bytes.
            while (encryptionStrLen - i > 0) {
                val cache: ByteArray = if (encryptionStrLen - i > MAX_DECRYPT_BLOCK) {
                    cipher.doFinal(encryptedStrByte, i, MAX_DECRYPT_BLOCK)
                } else {
                    cipher.doFinal(encryptedStrByte, i, encryptionStrLen - i)
                }
                out.write(cache, 0, cache.size)
                i = ++j * MAX_DECRYPT_BLOCK
            }
            val result = out.toByteArray()
            out.close()
            return String(result)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * BASE64密码加密方法
     */
    private fun encryptBase64(key: ByteArray): String {
        return String(Base64.getEncoder().encode(key))
    }

    /**
     * BASE64密码解密方法
     */
    private fun decryptBase64(key: String?): ByteArray {
        return Base64.getDecoder().decode(key)
    }
}

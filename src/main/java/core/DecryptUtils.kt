package core

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Decrypts an install referrer's data: AES-GCM under the app's key, all three in hex. */
object DecryptUtils {
    @JvmStatic
    fun decrypt(data: String?, key: String, nonce: String?): String? {
        if (data.isNullOrEmpty() || nonce.isNullOrEmpty()) return null
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(hex(key), "AES"), GCMParameterSpec(128, hex(nonce)))
        return String(cipher.doFinal(hex(data)), Charsets.UTF_8)
    }

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}

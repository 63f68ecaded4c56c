/*
 * Hashes a file's bytes or an app signature with MD5 or SHA-1 and gives the digest as hex or
 * Base64.
 */
package hash

import android.content.pm.Signature
import android.util.Base64
import java.io.File
import java.io.IOException
import java.security.MessageDigest

sealed class DigestAlgorithm(val algorithm: String) {
    object Md5 : DigestAlgorithm("MD5")
    object Sha1 : DigestAlgorithm("SHA-1")
}

/**
 * hex formats each byte unsigned, so a byte of -1 gives "ff" and 10 gives "0a".
 */
class DigestValue(val bytes: ByteArray) {
    /** Lower-case hex, two digits a byte. */
    fun hex(): String = bytes.joinToString("") { "%02x".format(it) }

    val base64: String
        get() = Base64.encodeToString(bytes, Base64.NO_WRAP)
}

object Digests {
    /** The digest of the file's bytes, or null when the file cannot be read. */
    @JvmStatic
    fun ofFile(file: File, algorithm: DigestAlgorithm): DigestValue? = try {
        // An unknown algorithm name throws NoSuchAlgorithmException, which the IOException catch
        // does not take.
        val digest = MessageDigest.getInstance(algorithm.algorithm)
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // Only the bytes read count, so a short last chunk adds no stale buffer bytes.
                digest.update(buffer, 0, read)
            }
        }
        DigestValue(digest.digest())
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun ofSignature(signature: Signature, algorithm: DigestAlgorithm): DigestValue =
        DigestValue(MessageDigest.getInstance(algorithm.algorithm).digest(signature.toByteArray()))
}

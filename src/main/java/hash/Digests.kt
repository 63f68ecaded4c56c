package hash

import android.content.pm.Signature
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/** A message digest algorithm by its JCA name. */
sealed class DigestAlgorithm(val name: String) {
    object Md5 : DigestAlgorithm("MD5")
    object Sha1 : DigestAlgorithm("SHA-1")
}

class DigestValue(val bytes: ByteArray) {
    /** Lower-case hex of the digest. */
    fun hex(): String = bytes.joinToString("") { "%02x".format(it) }
}

object Digests {
    /** The digest of the file's content, or null when it cannot be read. */
    @JvmStatic
    fun ofFile(file: File, algorithm: DigestAlgorithm): DigestValue? = try {
        val digest = MessageDigest.getInstance(algorithm.name)
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        DigestValue(digest.digest())
    } catch (e: IOException) {
        null
    }

    /** The digest of the signature's certificate bytes. */
    @JvmStatic
    fun ofSignature(signature: Signature, algorithm: DigestAlgorithm): DigestValue =
        DigestValue(MessageDigest.getInstance(algorithm.name).digest(signature.toByteArray()))
}

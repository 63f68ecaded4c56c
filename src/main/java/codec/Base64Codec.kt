package codec

import android.util.Base64

object Base64Codec {
    /** Decodes [text] from Base64, the URL-safe alphabet when [urlSafe]. */
    @JvmStatic
    fun decode(text: String, urlSafe: Boolean): ByteArray = Base64.decode(text, if (urlSafe) Base64.URL_SAFE else Base64.DEFAULT)
}

/*
 * Converts between an Int and its four-byte big-endian form, most significant byte first. The
 * instance method writes the bytes, and the companion's readInt reads them back from any offset in
 * a larger array.
 */
package app.codec

@JvmInline
value class IntByteConverter(private val value: Int) {
    fun intToBytes(): ByteArray {
        val ret = ByteArray(4)
        // Shifting and then truncating with toByte keeps only the low eight bits each time, so
        // 0x01020304 becomes [1, 2, 3, 4].
        ret[3] = value.toByte()
        ret[2] = (value shr 8).toByte()
        ret[1] = (value shr 16).toByte()
        ret[0] = (value shr 24).toByte()
        return ret
    }

    companion object {
        @JvmStatic fun intToBytes(value: Int): ByteArray = IntByteConverter(value).intToBytes()

        // Reads four bytes starting at fromIndex as a big-endian int.
        @JvmName("readInt")
        fun readInt(byteArray: ByteArray, fromIndex: Int): IntByteConverter {
            val bytes = copyFourBytes(byteArray, fromIndex)
            val maskBitCount = 8

            var int = 0

            bytes.forEachIndexed { index, byte ->
                val byteInt = byte.toUByte().toInt()
                val offset = ((3 - index) * maskBitCount)
                val left = byteInt.shl(offset)
                int += left
            }

            return IntByteConverter(int)
        }

        private fun copyFourBytes(byteArray: ByteArray, fromIndex: Int): ByteArray =
            byteArrayOf(
                byteArray[fromIndex],
                byteArray[fromIndex + 1],
                byteArray[fromIndex + 2],
                byteArray[fromIndex + 3]
            )
    }
}

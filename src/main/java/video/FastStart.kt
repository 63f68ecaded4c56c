/*
 * Rewrites an MP4 so its moov atom sits just ahead of its first mdat atom, or copies the file
 * unchanged when moov is already ahead. process reads the top-level atoms as (type, offset, size)
 * triples and loads moov into a buffer. shiftChunkOffsets walks moov recursively and adds moov's
 * size to every stco and co64 chunk offset. The output is then written as four ranges through
 * FileChannel.transferTo.
 */
package video

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * Moves the moov atom of an MP4 file before its mdat atom (as qt-faststart does), so a player can start playing
 * before it has read the whole file.
 */
object FastStart {
    /**
     * These atoms hold only child atoms, so the walk descends through them to reach stco and co64
     * inside stbl.
     */
    private val containers = setOf("moov", "trak", "mdia", "minf", "stbl")

    @JvmStatic
    @Throws(IOException::class)
    fun process(input: File, output: File) {
        RandomAccessFile(input, "r").use { src ->
            // Top-level atoms as (type, offset, size).
            val atoms = mutableListOf<Triple<String, Long, Long>>()
            var offset = 0L
            while (offset < src.length()) {
                src.seek(offset)
                // The 32-bit big-endian size is masked to stay unsigned, so a size of 2^31 or more
                // is not read as negative.
                var size = src.readInt().toLong() and 0xffffffffL
                val type = ByteArray(4).also { src.readFully(it) }.toString(Charsets.US_ASCII)
                // A size of 1 means a 64-bit size follows the type. A size of 0 means the atom
                // runs to the end of the file: at offset 100 in a 1000-byte file it becomes 900.
                if (size == 1L) size = src.readLong() else if (size == 0L) size = src.length() - offset
                // A size below the 8-byte header cannot hold the atom, and would let the offset
                // stall or go back.
                if (size < 8) throw IOException("Invalid size $size of atom $type at $offset")
                atoms += Triple(type, offset, size)
                offset += size
            }
            val moov = atoms.find { it.first == "moov" } ?: throw IOException("No moov atom")
            val mdat = atoms.find { it.first == "mdat" } ?: throw IOException("No mdat atom")
            // moov already precedes mdat, so there is nothing to move.
            if (moov.second < mdat.second) {
                input.copyTo(output, overwrite = true)
                return
            }
            // ByteBuffer capacity is an Int, so a larger moov cannot be held in one buffer.
            if (moov.third > Int.MAX_VALUE) throw IOException("moov atom too large")
            val moovBytes = ByteBuffer.allocate(moov.third.toInt())
            src.seek(moov.second)
            // readFully fills the buffer's backing array directly, so the position stays 0 and the
            // whole atom is written later.
            src.readFully(moovBytes.array())
            // Everything from the first mdat on moves back by the size of moov.
            shiftChunkOffsets(moovBytes, 8, moovBytes.capacity(), moov.third)

            // With ftyp at 0 (32 bytes), mdat at 32 (1000 bytes) and moov at 1032 (200 bytes),
            // this writes bytes 0–32, then moov, then bytes 32–1032. A chunk offset of 40 becomes
            // 240.
            FileOutputStream(output).channel.use { dst ->
                val channel = src.channel
                channel.copy(0, mdat.second, dst)
                // A channel write may take only part of the buffer, so it repeats until the buffer
                // is drained.
                while (moovBytes.hasRemaining()) dst.write(moovBytes)
                channel.copy(mdat.second, moov.second - mdat.second, dst)
                // The file's total length is unchanged, since moov is removed from before this
                // tail and inserted earlier.
                channel.copy(moov.second + moov.third, src.length() - moov.second - moov.third, dst)
            }
        }
    }

    /**
     * transferTo may move fewer bytes than asked, so each call resumes at from + done.
     */
    private fun FileChannel.copy(from: Long, count: Long, dst: FileChannel) {
        var done = 0L
        while (done < count) done += transferTo(from + done, count - done, dst)
    }

    private fun shiftChunkOffsets(moov: ByteBuffer, start: Int, end: Int, shift: Long) {
        var pos = start
        while (pos + 8 <= end) {
            // Absolute gets leave the buffer's position at 0 for the later write.
            val size = moov.getInt(pos)
            val type = String(moov.array(), pos + 4, 4, Charsets.US_ASCII)
            if (size < 8 || pos + size > end) throw IOException("Invalid atom $type in moov")
            when (type) {
                in containers -> shiftChunkOffsets(moov, pos + 8, pos + size, shift)
                "stco" -> for (i in 0 until moov.getInt(pos + 12)) {
                    // An stco entry count sits at +12 after the header and the version/flags, and
                    // the 4-byte entries start at +16. Entry 2 is at pos + 24.
                    val at = pos + 16 + i * 4
                    val value = (moov.getInt(at).toLong() and 0xffffffffL) + shift
                    // Adding 0x200 to 0xFFFFFF00 would not fit an stco entry.
                    if (value > 0xffffffffL) throw IOException("Chunk offset beyond 32 bits")
                    moov.putInt(at, value.toInt())
                }
                "co64" -> for (i in 0 until moov.getInt(pos + 12)) {
                    // co64 entries are 8 bytes wide, so no 32-bit limit applies.
                    val at = pos + 16 + i * 8
                    moov.putLong(at, moov.getLong(at) + shift)
                }
            }
            // This steps to the next sibling atom in the same range.
            pos += size
        }
    }
}

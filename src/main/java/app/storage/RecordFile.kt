/*
 * Stores one record per file behind a small header, written once and read once per instance. The
 * header holds a slot count at offset 0 and a state code after the primary table. write marks the
 * header as in progress, runs the caller's writer, then marks it VALID or INVALID. read accepts
 * only VALID files, and both write and read close the file when done.
 */
package app.storage

import app.codec.BlockReader
import logging.AppLogHub
import java.io.DataOutput
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

class RecordFile(private val file: File) : AutoCloseable {

    companion object {

        /**
         * Header state codes: INITIAL means never written, VALID a completed write, INVALID a
         * failed one.
         */
        private const val INITIAL: Int = -1

        private const val VALID: Int = 1

        private const val INVALID: Int = 2

        @Throws(FileNotFoundException::class)
        private fun openFile(file: File): RandomAccessFile {
            // Mode "rwd" makes each update to the file content be written synchronously to the
            // storage device.
            return RandomAccessFile(file, "rwd")
        }

    }

    private val primaryTable: BlockReader = BlockReader(1)

    private val secondaryTable: BlockReader = BlockReader(1)

    private val randomAccess: RandomAccessFile

    private var state: Int = INITIAL

    private var slotCount: Int = 0

    private var closed: Boolean = false

    init {
        if (!file.exists()) {
            create(file)
        } else if (file.isDirectory) {
            throw IllegalStateException("a directory is not allowed")
        }
        this.randomAccess = RandomAccessFile(file, "rwd")
        this.readHeader()
    }

    private fun create(file: File) {
        // Building the header in a side file and then renaming it means the target path never
        // appears without a header.
        val tmpFile = File("${file.path}.tmp")
        openFile(tmpFile).use {
            it.setLength(primaryTable.getByteSize() + secondaryTable.getByteSize())
            writeHeader(it, INITIAL)
        }
        // If the rename fails but the target exists, another creator is taken to have won, and
        // that file is used as it is.
        if (!tmpFile.renameTo(file)) {
            if (!file.exists()) {
                throw IOException("renaming from the tmp file to the actual file")
            }
            AppLogHub.logInfo("another thread may create the same file")
        }
    }

    private fun readHeader() {
        this.slotCount = primaryTable.readBlocks(randomAccess, 0)[0]
        this.state = primaryTable.readBlocks(randomAccess, primaryTable.getByteSize().toLong())[0]
    }

    @Throws(IOException::class)
    private fun writeHeader(raf: RandomAccessFile, state: Int) {
        // The slot count is stored as at least 1, so a fresh file gets 1.
        if (slotCount <= 0) {
            slotCount = 1
        }
        primaryTable.writeBlocks(raf, 0, slotCount)
        secondaryTable.writeBlocks(
            raf, primaryTable.getByteSize().toLong(),
            *IntArray(primaryTable.getBlockSize()).also { it[0] = state; }
        )
    }

    fun isValid(): Boolean = state == VALID

    val isEmpty: Boolean
        get() = state == INITIAL

    override fun close() {
        try {
            if (closed) return
            closed = true
            randomAccess.close()
        } catch (e: IOException) {
            AppLogHub.logError(e, "suppress io error for closing")
        }
    }

    @Throws(IOException::class)
    fun write(writer: (DataOutput) -> Unit) {
        // Only a file whose header still says INITIAL can be written, and use closes it
        // afterwards, so each instance writes at most once.
        if (closed || !isEmpty) error("cannot open this file again")
        use {
            if (state == INITIAL) {
                try {
                    // state 0 marks a write in progress
                    writeHeader(randomAccess, 0)
                    writer(randomAccess)
                    writeHeader(randomAccess, VALID)
                } catch (ex: Throwable) {
                    writeHeader(randomAccess, INVALID)
                    throw ex
                }
            } else {
                AppLogHub.log("overloading $file is not allowed")
            }
        }
    }

    @Throws(IOException::class)
    fun <T> read(parser: (ByteArray) -> T): T {
        if (closed) error("closed file cannot be read")
        // The header is read again here so that a write made through another instance is seen.
        readHeader()
        if (!isValid()) throw IOException("this file cannot be read because its state is $state")
        return use {
            // Reads everything from where readHeader left the file pointer to the end of the file.
            val buffer = ByteArray((randomAccess.length() - randomAccess.filePointer).toInt()) // unsafe cast
            randomAccess.readFully(buffer)
            parser(buffer)
        }
    }

}

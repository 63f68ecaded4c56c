/*
 * Lets Moshi store a File as its absolute path string, and read a JSON list of Record into an
 * ArrayList while writing an ArrayList out as a plain list.
 */
package com.zenvevex.replaycapture.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.io.File

class RecordSessionAdapter {
    @FromJson
    fun fileFromJson(path: String): File {
        return File(path)
    }

    @ToJson
    fun fileToJson(file: File): String {
        return file.absolutePath
    }

    @FromJson
    fun arrayListFromJson(list: List<Record>): ArrayList<Record> {
        return ArrayList(list)
    }

    @ToJson
    fun arrayListToJson(list: ArrayList<Record>): List<Record> {
        return list
    }
}

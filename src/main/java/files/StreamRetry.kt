package files

import java.io.InputStream

/** A fresh stream for a second read of the same source, which this (closed) stream can't give: the factory opens it. */
fun InputStream.reopen(factory: () -> InputStream?): InputStream? = factory()

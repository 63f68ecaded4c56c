package app.text

import java.util.NoSuchElementException

/**
 * Iterates over the lines of [text], treating "\n", "\r" and "\r\n" as line delimiters.
 */
private class LineIterator(private val text: CharSequence) : Iterator<String> {
    // 0: next line not computed yet, 1: next line available, 2: no more lines
    private var state = 0
    private var start = 0
    private var end = 0
    // Length of the delimiter after the current line, or -1 when the current line is the last one
    private var delimiterLength = 0

    /**
     * Each call returns the line found by hasNext(), without its delimiter. Text ending in a
     * delimiter yields a final empty line, and empty text yields one empty line.
     */
    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        // Resetting to 0 makes the next hasNext() scan again from the new start.
        state = 0
        val lineEnd = end
        val lineStart = start
        // For "a\r\nb" the first line is [0, 1) and start moves to 3, past both delimiter chars.
        start = lineEnd + delimiterLength
        return text.substring(lineStart, lineEnd)
    }

    override fun hasNext(): Boolean {
        if (state != 0) {
            return state == 1
        }
        if (delimiterLength < 0) {
            state = 2
            return false
        }

        var lineEnd: Int = text.length
        var index: Int = start

        var delimiterLength: Int = text.length
        while (index < delimiterLength) {
            val c: Char = text[index]
            if (c == '\n' || c == '\r') {
                // "\r\n" counts as one delimiter of length 2, so it does not produce an extra
                // empty line.
                val newDelimiterLength: Int = if (c == '\r' && index + 1 < text.length && text[index + 1] == '\n') 2
                else 1
                lineEnd = index
                val newEnd: Int = lineEnd
                this.state = 1
                this.delimiterLength = newDelimiterLength
                this.end = newEnd
                return true
            }
            index++
        }
        // With no delimiter left, the line runs to the end of the text. The -1 makes the following
        // hasNext() return false.
        val length = -1
        val newEnd: Int = lineEnd
        this.state = 1
        this.delimiterLength = length
        this.end = newEnd
        return true
    }
}

package app.comments

import com.xwray.groupie.Section

/** The board's comment rows, with a footer after them. */
class CommentList : Section() {
    /** The number of comments, the footer left out. */
    fun size() = groupCount
}

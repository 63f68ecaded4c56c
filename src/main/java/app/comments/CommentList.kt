package app.comments

import com.xwray.groupie.Group
import com.xwray.groupie.Section

/** The board's comment rows, with a footer after them. */
class CommentList : Section() {
    private var hasFooter = false

    override fun setFooter(footer: Group) {
        super.setFooter(footer)
        hasFooter = true
    }

    override fun removeFooter() {
        super.removeFooter()
        hasFooter = false
    }

    /** The number of comments, the footer left out (Section's group count holds it). */
    fun size() = groupCount - if (hasFooter) 1 else 0
}

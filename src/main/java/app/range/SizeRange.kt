package app.range

/** The side of the square a picture is decoded to, for a view of width × height. */
object SizeRange {
    /** The picture fits inside the view: the view's shorter side is enough. */
    fun centerInsideSize(width: Int, height: Int): Int = minOf(width, height)

    /** The picture fills the view: the view's longer side. */
    fun defaultSize(width: Int, height: Int): Int = maxOf(width, height)
}

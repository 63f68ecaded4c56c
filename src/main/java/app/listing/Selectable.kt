package app.listing

/**
 * An input checked against its rules: getItems() lists the rules it breaks, empty when it is valid.
 */
interface Selectable<T : Selectable.Result> {
    fun getItems(): List<T>

    /** The first broken rule, or null when the input is valid. */
    fun currentState(): T? = getItems().firstOrNull()

    interface Result {
        val code: Int
    }
}

/*
 * Checks the text once, on the first getItems call, and caches the result. A valid text gives an
 * empty list; otherwise the list holds one State naming the problem.
 */
package app.listing

class ShortTextInput(text: CharSequence?) : Selectable<ShortTextInput.State> {

    private val text = text?.toString().orEmpty()
    private val items = lazy { validate() }

    private fun validate(): List<State> = when {
        text.isBlank() -> listOf(State.Blank)
        // For example, "ab" gives TooShort and "   " gives Blank, while " a " has three characters
        // and passes.
        text.length < 3 -> listOf(State.TooShort)
        else -> listOf()
    }

    override fun getItems() = items.value

    sealed class State : Selectable.Result {
        object Blank : State() {
            override val code = -1
        }

        object TooShort : State() {
            override val code = 0
        }
    }
}

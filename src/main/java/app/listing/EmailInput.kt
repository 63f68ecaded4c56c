/*
 * Checks the text once, on the first getItems call, and caches the result. A valid address gives
 * an empty list; otherwise the list holds one State saying why it fails.
 */
package app.listing

class EmailInput(text: CharSequence?) : Selectable<EmailInput.State> {

    private val text = text?.toString().orEmpty()
    private val items = lazy { validate() }

    private fun validate(): List<State> = when {
        // The blank check runs first, so null or whitespace input never reaches the Validator.
        text.isBlank() -> listOf(State.Blank)
        Validator.instance().isValid(text) -> listOf()
        else -> listOf(State.Invalid)
    }

    override fun getItems() = items.value

    sealed class State : Selectable.Result {
        object Invalid : State() {
            override val code = 0
        }

        object Blank : State() {
            override val code = -1
        }
    }
}

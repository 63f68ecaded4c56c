package app.listing

import android.util.Patterns

/** Checks the format of an e-mail address. */
class Validator private constructor() {
    fun isValid(text: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()

    companion object {
        private val INSTANCE = Validator()

        fun instance() = INSTANCE
    }
}

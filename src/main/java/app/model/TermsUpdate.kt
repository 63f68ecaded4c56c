package app.model

/** An update of the terms of use for the account to accept: its text, ready to show, and its dates (epoch ms). */
data class TermsUpdate(val termsOfUse: CharSequence, val releaseAt: Long, val effectiveSinceAt: Long)

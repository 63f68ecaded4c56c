package app.extensions

import android.content.Context

/** What the server offers to people without an account. */
object AccountFeatures {
    /** Only the public service takes sign-ups; a self-hosted server's accounts are made by its admins. */
    @JvmStatic
    fun isSignUpEnabled(context: Context): Boolean = ZenveVexExtensionsKt.createPreferenceHelper(context).isPublicBuild()
}

@file:JvmName("UrlificationMessageBoxKt")

package text

import android.text.util.Linkify
import android.widget.TextView

/** Turns the parts of [view]'s text that [mask] (Linkify's flags) names into tappable links. */
fun urlify(view: TextView, mask: Int) {
    Linkify.addLinks(view, mask)
}

@file:JvmName("AppInsetsUtils")

package app.core

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge as enableEdgeToEdgeCompat

/**
 * View.applyBottomInsets applies the bottom inset to the view.
 */
fun View.applyBottomInsets() {
    // Horizontal defaults to false, so only the bottom inset is applied.
    this.applyPaddingInsets(top = false)
}

/**
 * View.applyTopInsets applies the top inset to the view.
 */
fun View.applyTopInsets() {
    // Only the top inset is applied. Left and right stay at their original padding.
    this.applyPaddingInsets(bottom = false)
}

/**
 * View.applyPaddingInsets applies insets to the view's [View.setPadding].
 *
 * @param top if true, apply the top inset
 * @param bottom if true, apply the bottom inset
 * @param horizontal if true, apply the left and right insets
 */
fun View.applyPaddingInsets(top: Boolean = true, bottom: Boolean = true, horizontal: Boolean = false) {
    // The padding is captured once, when the listener is set. Each insets pass adds to this
    // original instead of to the previous result, so repeated dispatches do not accumulate.
    val originalPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        // Example: bottom bar 48 px plus original bottom padding 16 px gives 64 px. Sides that are
        // turned off keep their original padding.
        view.setPadding(
            if (horizontal) systemBars.left + originalPadding.left else originalPadding.left,
            if (top) systemBars.top + originalPadding.top else originalPadding.top,
            if (horizontal) systemBars.right + originalPadding.right else originalPadding.right,
            if (bottom) systemBars.bottom + originalPadding.bottom else originalPadding.bottom
        )

        // return the original insets so that they can be passed further
        windowInsets
    }
}

/**
 * View.applyScrollInsets applies insets as padding to a scrolling container, which keeps drawing its
 * content under that padding.
 */
fun View.applyScrollInsets(top: Boolean = true, bottom: Boolean = true) {
    (this as? ViewGroup)?.clipToPadding = false
    applyPaddingInsets(top = top, bottom = bottom)
}

/**
 * View.applyMarginInsets applies insets to the view's [ViewGroup.MarginLayoutParams].
 *
 * @param top if true, apply the top inset
 * @param bottom if true, apply the bottom inset
 * @param horizontal if true, apply the left and right insets
 */
fun View.applyMarginInsets(top: Boolean = true, bottom: Boolean = true, horizontal: Boolean = false) {
    // The margins are read once. If the params are not MarginLayoutParams, the original margins
    // count as 0.
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    val originalMargin = Rect(
        params?.leftMargin ?: 0,
        params?.topMargin ?: 0,
        params?.rightMargin ?: 0,
        params?.bottomMargin ?: 0
    )

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        // This cast throws if the view's layout params are not MarginLayoutParams when the insets
        // arrive.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        if (top) {
            layoutParams.topMargin = systemBars.top + originalMargin.top
        }
        if (bottom) {
            layoutParams.bottomMargin = systemBars.bottom + originalMargin.bottom
        }
        if (horizontal) {
            layoutParams.leftMargin = systemBars.left + originalMargin.left
            layoutParams.rightMargin = systemBars.right + originalMargin.right
        }

        // Assigning the params back requests a new layout, so the changed margins take effect.
        view.layoutParams = layoutParams

        // return the original insets so that they can be passed further
        windowInsets
    }
}

/**
 * ComponentActivity.enableEdgeToEdge enables edge-to-edge display
 */
fun ComponentActivity.enableEdgeToEdge() {
    enableEdgeToEdgeCompat()
}

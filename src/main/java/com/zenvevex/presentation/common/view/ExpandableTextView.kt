/*
 * A text view that, each time its text changes, checks whether the text overflows its collapsed
 * line limit and, if it does, becomes clickable to switch between that limit and unlimited lines.
 * Text changes reach ExpandTextWatcher, which either waits for the next layout through
 * LayoutChangeListener, queues an update on ExpandHandler while the view has no height, or calls
 * updateExpandability at once. updateExpandability adds or removes the click listener and, on API
 * 23 and later, an indicator foreground drawable with extra bottom padding to make room for it.
 * The checks are skipped while the view is expanded, so the expanded state is left alone.
 */
package com.zenvevex.presentation.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zenvevex.R
import app.extensions.ClickDebounceKt
import logging.AppLogHub as Logger

/**
 * A text view that expands after click if it over flows.
 *
 * Note: This does never support a pre-filled text, so text should be empty on set.
 */
internal class ExpandableTextView(
    context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    /**
     * Bound to the main looper, so a deferred update runs on the UI thread, where view state may
     * be changed.
     */
    private val expandHandler = ExpandHandler(this, context.mainLooper)

    /**
     * Clicks reach toggleExpanded only through the debounce wrapper.
     */
    private val toggleListener = ClickDebounceKt.wrapForDebounce({ toggleExpanded() }, false)

    /**
     * The line limit from the layout attributes, restored when the view collapses.
     */
    private val collapsedMaxLines: Int
    /**
     * Bottom padding before any indicator space is added, so the padding can be reset without
     * growing on repeated updates.
     */
    private val basePaddingBottom: Int
    private val foregroundDrawable: Drawable?
    private var expanded = false

    init {
        // maxLines reads as -1 when no line limit was set, and without a limit there is nothing to
        // collapse to.
        if (maxLines <= 0) {
            throw IllegalArgumentException("maxLines is required to collapse this view")
        }

        collapsedMaxLines = maxLines
        basePaddingBottom = paddingBottom

        if (isForegroundSupported) {
            foregroundDrawable =
                ContextCompat.getDrawable(context, R.drawable.bg_height)
            foregroundGravity = Gravity.END or Gravity.BOTTOM
        } else {
            foregroundDrawable = null
        }

        addTextChangedListener(ExpandTextWatcher())

        if (text.isNotEmpty()) {
            Logger.warn("pre-filled text is not supported")
        }
    }

    private fun toggleExpanded() {
        val newExpandState = !expanded

        expanded = newExpandState
        // The selected state follows the expanded flag, so selector drawables can show which state
        // the view is in.
        isSelected = newExpandState

        maxLines = if (newExpandState) {
            Int.MAX_VALUE
        } else {
            collapsedMaxLines
        }
    }

    private fun updateExpandability() {
        // Direction 1 asks whether content runs below the visible bottom, which is true when the
        // text has more lines than the current limit.
        if (canScrollVertically(1)) {
            Logger.debug("this view should be expandable")
            setOnClickListener(toggleListener)

            if (isForegroundSupported) {
                foreground = foregroundDrawable

                val height = foregroundDrawable?.intrinsicHeight
                if (height != null && height > 0) {
                    // For example, a base bottom padding of 8 and an indicator 24 high give a
                    // bottom padding of 32.
                    setPadding(paddingLeft, paddingTop, paddingRight, basePaddingBottom + height)
                }
            }
        } else {
            Logger.debug("this view should not be expandable")
            setOnClickListener(null)

            if (isForegroundSupported) {
                foreground = null

                // Only resets when indicator space was added earlier.
                if (paddingBottom > basePaddingBottom) {
                    setPadding(paddingLeft, paddingTop, paddingRight, basePaddingBottom)
                }
            }
        }
    }

    /**
     * Runs updateExpandability for the update message code and passes any other message to the
     * default handling.
     */
    internal class ExpandHandler(private val view: ExpandableTextView, looper: Looper) :
        Handler(looper) {

        override fun handleMessage(msg: Message) {
            if (msg.what == HANDLER_MSG_UPDATE) {
                view.updateExpandability()
            } else {
                super.handleMessage(msg)
            }
        }
    }

    private inner class ExpandTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val view = this@ExpandableTextView

            // Before layout, or with a layout still pending, the line layout and height are not
            // settled, so the overflow check would not be reliable.
            if (!view.isLaidOut || view.isLayoutRequested) {
                // Wait for layout state
                addOnLayoutChangeListener(LayoutChangeListener(view))
            } else if (!view.expanded) {
                // Any queued update is dropped first, so at most one update is waiting at a time.
                expandHandler.removeMessages(HANDLER_MSG_UPDATE)
                if (view.height == 0) {
                    // No height yet, so update later through the handler.
                    expandHandler.sendEmptyMessage(HANDLER_MSG_UPDATE)
                } else {
                    view.updateExpandability()
                }
            }
        }

        inner class LayoutChangeListener(private val view: ExpandableTextView) :
            View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself, so each registration runs the check once.
                v.removeOnLayoutChangeListener(this)

                if (!view.expanded) {
                    view.expandHandler.removeMessages(HANDLER_MSG_UPDATE)
                    if (view.height == 0) {
                        // No height yet, so update later through the handler.
                        view.expandHandler.sendEmptyMessage(HANDLER_MSG_UPDATE)
                    } else {
                        view.updateExpandability()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * View.setForeground is available from API 23 (M).
         */
        private val isForegroundSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M

        /**
         * Only serves to identify the update message on ExpandHandler.
         */
        private const val HANDLER_MSG_UPDATE = 50
    }
}

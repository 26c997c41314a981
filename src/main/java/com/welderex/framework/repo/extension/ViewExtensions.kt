package com.welderex.framework.repo.extension

import android.view.View

/** The least time between two clicks that both count, in ms. */
private const val CLICK_TRIGGER_DELAY = 600L

/** Runs [block] on a click, but not on a second click within [CLICK_TRIGGER_DELAY] of the last. */
fun View.clickWithTrigger(block: (View) -> Unit) {
    // Kept per listener, so each view throttles its own clicks; starting at 0, the first click
    // always counts.
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        // E.g. clicks at 1000 and 1500 ms: the second is dropped; one at 1700 counts, since 700 >=
        // 600.
        if (now - lastClickTime >= CLICK_TRIGGER_DELAY) {
            lastClickTime = now
            block(it)
        }
    }
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Takes the view out of the layout. */
fun View.hide() {
    visibility = View.GONE
}

/** Puts the view back in the layout. */
fun View.show() {
    visibility = View.VISIBLE
}

package com.welderex.framework.repo.extension

import android.view.View

/** Takes the view out of the layout. */
fun View.hide() {
    visibility = View.GONE
}

/** Puts the view back in the layout. */
fun View.show() {
    visibility = View.VISIBLE
}

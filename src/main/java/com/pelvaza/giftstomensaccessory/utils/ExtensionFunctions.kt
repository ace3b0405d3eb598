package com.pelvaza.giftstomensaccessory.utils

import android.os.SystemClock
import android.view.View

object ExtensionFunctions {

    private const val safeClickInterval = 1000L

    fun View.show() {
        visibility = View.VISIBLE
    }

    fun View.hide() {
        visibility = View.GONE
    }

    /**
     * Ignores a click that comes within a second of the last one handled, so a double tap runs the
     * action once.
     */
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        var lastClickTime = -safeClickInterval
        setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime >= safeClickInterval) {
                lastClickTime = SystemClock.elapsedRealtime()
                onSafeClick(it)
            }
        }
    }
}

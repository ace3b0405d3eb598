package com.pelvaza.giftstomensaccessory

import android.app.Activity
import android.os.Looper
import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs what the main thread has queued; one second passes first, past the safe-click interval. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

/** A tap as a user makes it, then whatever it queued runs. */
fun View.tap() {
    idle()
    performClick()
    idle()
}

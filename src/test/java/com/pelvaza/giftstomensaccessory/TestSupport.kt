package com.pelvaza.giftstomensaccessory

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import org.junit.Assert.assertEquals
import shopserver.ShopServer
import java.time.Duration

/** The stand-in server's one user, as a signed-in session stores it. */
fun signIn() {
    val app = RuntimeEnvironment.getApplication()
    SharePreference.setBooleanPref(app, "isLogin", true)
    SharePreference.setStringPref(app, "userid", "1")
    SharePreference.setStringPref(app, SharePreference.token, "stub-token-ravi")
    SharePreference.setStringPref(app, SharePreference.currency, "$")
}

/** A guest: a stored empty token. */
fun guest() {
    SharePreference.setStringPref(RuntimeEnvironment.getApplication(), SharePreference.token, "")
    SharePreference.setStringPref(RuntimeEnvironment.getApplication(), SharePreference.currency, "$")
}

fun pref(key: String) = SharePreference.getStringPref(RuntimeEnvironment.getApplication(), key)

/** Runs what the main thread has queued; one second passes first, past the safe-click interval. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** The server answers on another thread: runs the main thread until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (runCatching(condition).getOrDefault(false)) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting")
        Thread.sleep(5)
    }
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

/** The view under this one that shows the text. */
fun View.find(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { runCatching { getChildAt(it).find(text) }.getOrNull() }
        ?: throw AssertionError("no view shows $text")
    else -> throw AssertionError("no view shows $text")
}

/** A tap as a user makes it, then whatever it queued runs. */
fun View.tap() {
    idle()
    performClick()
    idle()
}

fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

fun alert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()!!

/** With a token that the server doesn't know, the screen that open starts ends the session. */
fun endsTheSessionOnAnUnknownToken(open: () -> Activity) {
    signIn()
    SharePreference.setStringPref(RuntimeEnvironment.getApplication(), SharePreference.token, "expired")
    val activity = open()
    waitFor { activity.isFinishing }
    assertEquals(ActWelCome::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    assertEquals(false, SharePreference.getBooleanPref(activity, "isLogin"))
}

/** With no server, the screen that open starts shows the internet-connection message. */
fun showsTheConnectionMessageWithoutServer(open: () -> Activity) {
    signIn()
    ShopServer.stop()
    try {
        val activity = open()
        waitFor { alertMessage() == activity.getString(R.string.internet_connection_error) }
    } finally {
        ShopServer.start()
    }
}

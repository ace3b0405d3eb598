/*
 * Runs the launcher activity with its own launch intent and prints the bottom navigation's
 * selected tab, every tab title and the visible texts of the window. The activity class is looked
 * up by name from the package manager, so the run follows whatever the manifest marks as launcher.
 * The test only prints and asserts nothing.
 */
package com.pelvaza.giftstomensaccessory

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shopserver.ShopServer

/**
 * The README's start (not one of the tests): the shop server stand-in starts, then Android's
 * launcher intent for this package starts its activity, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree, and an
     * empty TextView adds nothing. For example, a visible layout holding a "Home" label and a GONE
     * "Sale" label yields just ["Home"]. Buttons count too, being TextViews.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        ShopServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        // Lets the work queued by the first screen run before its views are read.
        idle()
        val tabs = activity.view<BottomNavigationView>(R.id.bottomNavigation)
        println("Activity: ${activity.javaClass.simpleName}")
        println("Selected tab: ${tabs.menu.findItem(tabs.selectedItemId).title}")
        println("Bottom bar: " + (0 until tabs.menu.size()).joinToString { tabs.menu.getItem(it).title.toString() })
        println("Texts in view: " + texts(activity.window.decorView).joinToString(" | "))
    }
}

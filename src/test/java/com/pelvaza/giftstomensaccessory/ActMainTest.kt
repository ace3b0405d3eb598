/*
 * Checks ActMain's bottom navigation: which tab opens at launch or from the pos extra, that each
 * tab keeps one fragment, that guests are sent to the welcome screen, and that back asks before
 * closing. launch builds the screen and calls idle so the fragment in fragContainer has settled
 * before shown reads it. select does the same after changing the selected tab.
 */
package com.pelvaza.giftstomensaccessory

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvaza.giftstomensaccessory.ui.activity.ActMain
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.ui.fragment.FragCategories
import com.pelvaza.giftstomensaccessory.ui.fragment.FragHome
import com.pelvaza.giftstomensaccessory.ui.fragment.FragProducts
import com.pelvaza.giftstomensaccessory.ui.fragment.FragSettings
import com.pelvaza.giftstomensaccessory.ui.fragment.FragWishList
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActMainTest {

    private fun launch(pos: String? = null): ActMain {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActMain::class.java)
        // pos is sent as a string; without it the screen opens on Home.
        pos?.let { intent.putExtra("pos", it) }
        val activity = Robolectric.buildActivity(ActMain::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun ActMain.shown() = supportFragmentManager.findFragmentById(R.id.fragContainer)

    private fun ActMain.tabs() = view<BottomNavigationView>(R.id.bottomNavigation)

    private fun ActMain.select(id: Int) {
        tabs().selectedItemId = id
        idle()
    }

    @Test
    fun launchOpensHomeAndSeedsCartCount() {
        val activity = launch()
        assertTrue(activity.shown() is FragHome)
        assertEquals(R.id.ivBestSellers, activity.tabs().selectedItemId)
        assertEquals(5, activity.tabs().menu.size())
        // Launching stores a cart count of "0" even though nothing was added.
        assertEquals("0", SharePreference.getStringPref(activity, SharePreference.cartCount))
    }

    @Test
    fun posOpensThatTab() {
        // A pos of "3" opens categories, the ivDashBoard tab.
        val activity = launch("3")
        assertTrue(activity.shown() is FragCategories)
        assertEquals(R.id.ivDashBoard, activity.tabs().selectedItemId)
    }

    @Test
    fun tabsSwitchKeepAndReshowTheirFragment() {
        // Signed in, because for a guest the wishlist and settings tabs leave the screen.
        signIn()
        val activity = launch()
        activity.select(R.id.ivBirthday)
        val products = activity.shown()
        assertTrue(products is FragProducts)
        // Choosing the selected tab again shows the same fragment instance rather than a new one.
        activity.select(R.id.ivBirthday)
        assertSame(products, activity.shown())
        activity.select(R.id.ivDashBoard)
        // Opening categories stores "click" under clickMenu.
        assertEquals("click", pref(SharePreference.clickMenu))
        val categories = activity.shown() as FragCategories
        // The view is hidden by hand so that choosing the tab again can be seen to make it
        // visible.
        categories.requireView().visibility = View.GONE
        activity.select(R.id.ivDashBoard)
        assertSame(categories, activity.shown())
        assertEquals(View.VISIBLE, categories.requireView().visibility)
        activity.select(R.id.ivOccasion)
        assertTrue(activity.shown() is FragWishList)
        activity.select(R.id.ivAnniversary)
        assertTrue(activity.shown() is FragSettings)
        activity.select(R.id.ivBestSellers)
        assertTrue(activity.shown() is FragHome)
    }

    @Test
    fun guestWishlistAndSettingsOpenTheWelcomeScreen() {
        // With no signIn, each tab needs a fresh launch because the redirect finishes the
        // activity.
        for (tab in listOf(R.id.ivOccasion, R.id.ivAnniversary)) {
            val activity = launch()
            activity.select(tab)
            assertEquals(ActWelCome::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun backAsksBeforeClosing() {
        val activity = launch()
        // The first back only asks; the negative button keeps the screen, and a second back
        // answered with the positive button finishes it.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit), alertMessage())
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        alert().getButton(DialogInterface.BUTTON_POSITIVE).tap()
        assertTrue(activity.isFinishing)
    }
}

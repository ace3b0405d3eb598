package com.pelvaza.giftstomensaccessory

import android.content.Intent
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvaza.giftstomensaccessory.ui.activity.ActMain
import com.pelvaza.giftstomensaccessory.ui.fragment.FragCategories
import com.pelvaza.giftstomensaccessory.ui.fragment.FragHome
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import org.junit.Assert.assertEquals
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
        pos?.let { intent.putExtra("pos", it) }
        val activity = Robolectric.buildActivity(ActMain::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun ActMain.shown() = supportFragmentManager.findFragmentById(R.id.fragContainer)

    private fun ActMain.tabs() = view<BottomNavigationView>(R.id.bottomNavigation)

    @Test
    fun launchOpensHomeAndSeedsCartCount() {
        val activity = launch()
        assertTrue(activity.shown() is FragHome)
        assertEquals(R.id.ivBestSellers, activity.tabs().selectedItemId)
        assertEquals(5, activity.tabs().menu.size())
        assertEquals("0", SharePreference.getStringPref(activity, SharePreference.cartCount))
    }

    @Test
    fun posOpensThatTab() {
        val activity = launch("3")
        assertTrue(activity.shown() is FragCategories)
        assertEquals(R.id.ivDashBoard, activity.tabs().selectedItemId)
    }
}

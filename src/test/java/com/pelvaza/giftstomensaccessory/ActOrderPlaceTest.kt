/*
 * Tests the order confirmation screen: how it splits the order title, copying the order number,
 * going back home, and which stored checkout keys it blanks for signed-in and guest users. open
 * first stores "kept" under every key in checkout, so each key's final value shows whether the
 * screen cleared it.
 */
package com.pelvaza.giftstomensaccessory

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelvaza.giftstomensaccessory.ui.activity.ActMain
import com.pelvaza.giftstomensaccessory.ui.activity.ActOrderPlace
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
class ActOrderPlaceTest {

    /**
     * The expected lists in the two clearing tests line up with this order.
     */
    private val checkout = listOf(SharePreference.guestCartList, SharePreference.coupon_Id, SharePreference.billing_City,
        SharePreference.payment_Type, SharePreference.cartCount)

    private fun open(): ActOrderPlace {
        checkout.forEach { SharePreference.setStringPref(RuntimeEnvironment.getApplication(), it, "kept") }
        val intent = Intent(RuntimeEnvironment.getApplication(), ActOrderPlace::class.java)
            .putExtra("orderTitle", "Your order #1024").putExtra("desc", "is on its way")
        return Robolectric.buildActivity(ActOrderPlace::class.java, intent).setup().get()
    }

    @Test
    fun showsTheOrderAndCopiesItsNumber() {
        signIn()
        val activity = open()
        assertEquals("#1024", activity.view<TextView>(R.id.tvOrderNumber).text.toString())
        assertEquals("Your order ", activity.view<TextView>(R.id.tvyouorder).text.toString())
        assertEquals("is on its way", activity.view<TextView>(R.id.tvyouordersuccess).text.toString())
        activity.view<View>(R.id.tvOrderNumber).tap()
        // Tapping the number asks first; the copy to the clipboard happens only after the positive
        // button.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).tap()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("#1024", clipboard.primaryClip!!.getItemAt(0).text.toString())
        activity.view<View>(R.id.btnBackToHome).tap()
        assertEquals(ActMain::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onBackPressed()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(ActMain::class.java.name, home.component!!.className)
        // Back also starts ActMain, with FLAG_ACTIVITY_CLEAR_TOP set, and finishes this screen.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signedInCheckoutDataIsCleared() {
        signIn()
        open()
        // Signed in, the guest cart list is left alone while coupon, billing, payment type and
        // cart count are blanked.
        assertEquals(listOf("kept", "", "", "", ""), checkout.map { pref(it) })
    }

    @Test
    fun guestCheckoutDataIsCleared() {
        guest()
        open()
        // As a guest, the cart list, payment type and count are blanked, while coupon and billing
        // are kept.
        assertEquals(listOf("", "kept", "kept", "", ""), checkout.map { pref(it) })
    }
}

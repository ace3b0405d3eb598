/*
 * Robolectric tests of the payment-option screen, run against the local ShopServer. Before each
 * test the server is started, which reloads its data file, and a signed-in session is stored in
 * the preferences the screen reads. The payment list arrives from the server on another thread. So
 * each test first uses waitFor until the adapter holds both methods, then idle so the RecyclerView
 * binds its rows; only then can row() reach the row views. The two short tests pass a fresh
 * activity build to the shared session and connection checks.
 */
package com.pelvaza.giftstomensaccessory

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.pelvaza.giftstomensaccessory.ui.activity.ActOrderConfirm
import com.pelvaza.giftstomensaccessory.ui.activity.ActSelectPaymentOption
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class ActSelectPaymentOptionTest {

    @Before
    fun startShop() {
        ShopServer.start()
        signIn()
    }

    private fun controller() = Robolectric.buildActivity(ActSelectPaymentOption::class.java).setup()

    private fun ActSelectPaymentOption.methods() = view<RecyclerView>(R.id.rvPayment)

    /**
     * findViewHolderForAdapterPosition gives null until that position has been laid out, so the !!
     * fails the test if a row is read before the wait and idle.
     */
    private fun ActSelectPaymentOption.row(position: Int) =
        methods().findViewHolderForAdapterPosition(position)!!.itemView as CheckedTextView

    @Test
    fun chooseAMethodAcceptTheTermsAndContinue() {
        SharePreference.setStringPref(RuntimeEnvironment.getApplication(), SharePreference.terms, "https://shop.test/terms")
        val controller = controller()
        val activity = controller.get()
        // The count alone is not enough: holders exist only after the main thread has run the
        // layout, which idle does next.
        waitFor { activity.methods().adapter?.itemCount == 2 }
        idle()
        assertEquals(listOf("Cash on delivery", "Bank transfer"), (0..1).map { activity.row(it).text.toString() })
        // Tapping row 1 leaves only that row checked and stores that method's type and image path
        // as string preferences.
        activity.row(1).tap()
        assertEquals(listOf(false, true), (0..1).map { activity.row(it).isChecked })
        assertEquals("Bank transfer", pref(SharePreference.payment_Type))
        assertEquals("images/p8.png", pref(SharePreference.paymentImage))
        activity.view<EditText>(R.id.edNote).setText("Leave at the door")
        // Continue with the terms box still unchecked must start no activity.
        activity.view<View>(R.id.btnContinue).tap()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Once the box is checked, the same tap saves the note text and opens the order-confirm
        // screen.
        activity.view<View>(R.id.chbTermsCondition).tap()
        activity.view<View>(R.id.btnContinue).tap()
        assertEquals("Leave at the door", pref(SharePreference.payment_Comment))
        assertEquals(ActOrderConfirm::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The terms link opens the URL stored at the start of the test as the started intent's
        // data.
        activity.view<View>(R.id.tvTerms).tap()
        assertEquals(Uri.parse("https://shop.test/terms"), shadowOf(activity).nextStartedActivity.data)
        // Back on the screen, each method is listed once.
        controller.pause().resume()
        waitFor { activity.methods().adapter?.itemCount == 2 }
        idle()
        // Checked again after idle because waitFor can return at once on the old rows; a reload
        // that appended rather than replaced would leave 4.
        assertEquals(2, activity.methods().adapter!!.itemCount)
        activity.view<View>(R.id.ivBack).tap()
        assertTrue(activity.isFinishing)
    }

    /**
     * Both cases reuse the shared helpers, handing them a builder that opens this screen.
     */
    @Test
    fun unknownTokenEndsTheSession() = endsTheSessionOnAnUnknownToken { controller().get() }

    @Test
    fun noServerShowsTheConnectionMessage() = showsTheConnectionMessageWithoutServer { controller().get() }
}

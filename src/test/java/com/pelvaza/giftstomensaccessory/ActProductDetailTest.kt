/*
 * Exercises the product detail screen: showing a product and its related list, variant changes,
 * cart and wishlist actions for signed-in and guest users, reviews, links out, and failures.
 * controller builds ActProductDetail for one product id and sets it up. open then waits until the
 * detail, the first related page and, unless told otherwise, the variant's answer have arrived.
 * Related rows are reached through row, which scrolls them into view first. Effects on the server
 * side are read through ShopServer.state.
 */
package com.pelvaza.giftstomensaccessory

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.denzcoskun.imageslider.ImageSlider
import com.google.gson.Gson
import com.pelvaza.giftstomensaccessory.model.ProductImageItem
import com.pelvaza.giftstomensaccessory.model.ProductListItem
import com.pelvaza.giftstomensaccessory.ui.activity.ActImageSlider
import com.pelvaza.giftstomensaccessory.ui.activity.ActProductDetail
import com.pelvaza.giftstomensaccessory.ui.activity.ActShoppingCart
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.utils.Constants
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class ActProductDetailTest {

    /**
     * Runs before every test; each test then calls signIn or guest itself.
     */
    @Before
    fun startShop() = ShopServer.start()

    /**
     * setup runs the lifecycle through resume; the test that pauses and resumes keeps this
     * controller.
     */
    private fun controller(id: String): ActivityController<ActProductDetail> = Robolectric.buildActivity(
        ActProductDetail::class.java,
        Intent(RuntimeEnvironment.getApplication(), ActProductDetail::class.java).putExtra(Constants.productId, id)
    ).setup()

    /** Opens the product and waits for its detail, its variant's answer and the related rows. */
    private fun open(id: String, variantAnswered: Boolean = true): ActProductDetail {
        val activity = controller(id).get()
        // A filled tvReturn marks the detail's arrival, three rows mark the first related page,
        // and "$" in tvCurrency marks the variant's answer; product 4 tests pass false and skip
        // that last wait.
        waitFor {
            activity.view<TextView>(R.id.tvReturn).text.isNotEmpty() && activity.related().adapter!!.itemCount == 3 &&
                (!variantAnswered || activity.view<TextView>(R.id.tvCurrency).text == "$")
        }
        return activity
    }

    private fun Activity.related() = view<RecyclerView>(R.id.rvRecentProducts)

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    private fun Activity.row(position: Int): View {
        // A RecyclerView binds holders only for rows near the screen, so the row is scrolled to
        // before its holder is looked up; !! fails if it is still not bound.
        related().scrollToPosition(position)
        idle()
        return related().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Going through row scrolls the list, and reaching the end of a page can ask for the next
     * page.
     */
    private fun Activity.names() = (0 until related().adapter!!.itemCount).map {
        row(it).findViewById<TextView>(R.id.tvProductName)!!.text.toString()
    }

    /**
     * Gives the drawable resource a view was built from, taken from its background by default or
     * from its image, as for the indicator dots.
     */
    private fun resId(view: ImageView, background: Boolean = true) =
        shadowOf(if (background) view.background else view.drawable).createdFromResId

    /**
     * The guest cart is stored as a JSON array of ProductListItem under guestCartList.
     */
    private fun guestCart() = Gson().fromJson(pref(SharePreference.guestCartList), Array<ProductListItem>::class.java)

    private fun yes() = alert().getButton(DialogInterface.BUTTON_POSITIVE).tap()

    @Test
    fun showsTheProduct() {
        signIn()
        val activity = open("1")
        assertEquals("Classic Leather Watch", activity.text(R.id.tvProductName))
        assertEquals("Watches", activity.text(R.id.tvProductTag))
        // The price field shows the bare number, while the discount field carries the currency
        // sign.
        assertEquals("25.00", activity.text(R.id.tvProductPrice))
        assertEquals("$30.00", activity.text(R.id.tvDiscountPrice))
        assertEquals("4.0", activity.text(R.id.tvRatting))
        assertEquals(4f, activity.view<RatingBar>(R.id.ivratting).rating)
        assertEquals("Free returns within 30 days", activity.text(R.id.tvReturn))
        // The heart starts as ic_diswishlist and turns to ic_wishlist once the product is
        // wishlisted.
        assertEquals(R.drawable.ic_diswishlist, resId(activity.view(R.id.ivWishlist)))
        assertEquals(View.GONE, activity.view<View>(R.id.tvOutStock).visibility)
        assertEquals(1, activity.view<RecyclerView>(R.id.rvReview).adapter!!.itemCount)
        // The blank description is left out.
        assertEquals(2, activity.view<RecyclerView>(R.id.rvDescription).adapter!!.itemCount)
        assertEquals(2, activity.view<RecyclerView>(R.id.rvVariant).adapter!!.itemCount)
        val dots = activity.view<LinearLayout>(R.id.indicatorContainer)
        // There is one dot per image, and the selected drawable moves with the pager's page.
        assertEquals(3, dots.childCount)
        assertEquals(R.drawable.tab_indicator_selected, resId(dots.getChildAt(0) as ImageView, false))
        activity.view<ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        assertEquals(R.drawable.tab_indicator_default, resId(dots.getChildAt(0) as ImageView, false))
        assertEquals(R.drawable.tab_indicator_selected, resId(dots.getChildAt(1) as ImageView, false))
    }

    @Test
    fun guestSeesTheProductThroughTheGuestCalls() {
        guest()
        val activity = open("1")
        assertEquals("Classic Leather Watch", activity.text(R.id.tvProductName))
        // Guests get neither the feedback button nor the heart.
        assertEquals(View.GONE, activity.view<View>(R.id.btnFeedback).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.ivWishlist).visibility)
    }

    @Test
    fun eachChoiceAsksForThatVariant() {
        signIn()
        val activity = open("1")
        val variants = activity.view<RecyclerView>(R.id.rvVariant)
        // Each tap asks for the variant of the current choice: M gives 27.00, Brown then gives
        // 28.00, and S then leaves no stock, so the button reads notify-me and the out-of-stock
        // label shows.
        variants.find("M").tap()
        waitFor { activity.text(R.id.tvProductPrice) == "27.00" }
        variants.find("Brown").tap()
        waitFor { activity.text(R.id.tvProductPrice) == "28.00" }
        variants.find("S").tap()
        waitFor { activity.text(R.id.btnAddtoCard) == activity.getString(R.string.notify_me) }
        assertEquals(View.VISIBLE, activity.view<View>(R.id.tvOutStock).visibility)
    }

    @Test
    fun addToCartSignedInThenAgainRaisesTheQuantity() {
        signIn()
        val activity = open("1")
        activity.view<View>(R.id.btnAddtoCard).tap()
        waitFor { activity.text(R.id.tvCount) == "1" }
        // The first add shows a confirmation dialog naming the product.
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvProductDesc)!!
        assertEquals("Classic Leather Watch added to cart", confirm.text.toString())
        activity.view<View>(R.id.btnAddtoCard).tap()
        // Signed in, a second add asks with the server's message; yes brings the stored count to 2
        // and the first server cart line to qty 2.
        waitFor { alertMessage() == "Classic Leather Watch is already in your cart. Do you want to add it again?" }
        yes()
        waitFor { pref(SharePreference.cartCount) == "2" }
        assertEquals(2, ShopServer.state("carts")[0].asJsonObject["qty"].asInt)
    }

    @Test
    fun tapsBeforeTheProductArrivesDoNothing() {
        signIn()
        // The server answers only once this block lets it go.
        val activity = synchronized(ShopServer) {
            controller("1").get().also {
                // Both taps land while the product is still missing; once it shows, neither
                // wishlist nor cart holds anything, so such taps are dropped, not queued.
                it.view<View>(R.id.ivWishlist).performClick()
                it.view<View>(R.id.btnAddtoCard).performClick()
            }
        }
        waitFor { activity.text(R.id.tvReturn).isNotEmpty() }
        assertEquals(0, ShopServer.state("wishlist").size())
        assertEquals(0, ShopServer.state("carts").size())
    }

    @Test
    fun outOfStockRowShowsTheError() {
        signIn()
        val activity = open("1")
        // Row 2 is Canvas Belt; its cart button gets the server's stock error and no cart line is
        // made.
        activity.row(2).findViewById<View>(R.id.btnAddToCart)!!.tap()
        waitFor { alertMessage() == "Canvas Belt is out of stock" }
        assertEquals(0, ShopServer.state("carts").size())
    }

    @Test
    fun guestCartIsKeptInPreferences() {
        guest()
        val activity = open("1")
        activity.view<View>(R.id.btnAddtoCard).tap()
        // 1/101/1 reads as product 1, variant 101, quantity 1.
        assertEquals(listOf("1/101/1"), guestCart().map { "${it.productId}/${it.variantId}/${it.qty}" })
        assertEquals("1", activity.text(R.id.tvCount))
        activity.view<View>(R.id.btnAddtoCard).tap()
        // The guest prompt is a fixed string resource, not the server message with the product
        // name used when signed in.
        assertEquals(activity.getString(R.string.product_already_again), alertMessage())
        yes()
        assertEquals(2, guestCart()[0].qty)
        // The count is of lines, not of pieces.
        assertEquals("1", pref(SharePreference.cartCount))
        // Only exactly one matching line counts as already in the cart: with two, a third is added.
        val line = guestCart()[0]
        SharePreference.setStringPref(activity, SharePreference.guestCartList, Gson().toJson(listOf(line, line)))
        activity.view<View>(R.id.btnAddtoCard).tap()
        // With two matching lines the add appends a third, and the count follows the number of
        // lines.
        assertEquals(3, guestCart().size)
        assertEquals("3", pref(SharePreference.cartCount))
    }

    @Test
    fun notifyMeAtStockZero() {
        signIn()
        val activity = open("4", variantAnswered = false)
        // Product 4 has no stock, so the button already reads notify-me without waiting for a
        // variant.
        assertEquals(activity.getString(R.string.notify_me), activity.text(R.id.btnAddtoCard))
        activity.view<View>(R.id.btnAddtoCard).tap()
        // A signed-in tap records one notify request on the server.
        waitFor { ShopServer.state("notify").size() == 1 }
    }

    @Test
    fun guestNotifyMeOpensTheWelcomeScreen() {
        guest()
        val activity = open("4", variantAnswered = false)
        activity.view<View>(R.id.btnAddtoCard).tap()
        // A guest asking to be notified is sent to the welcome screen, and this screen finishes.
        assertEquals(ActWelCome::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun heartsToggleTheWishlist() {
        signIn()
        val activity = open("1")
        val heart = activity.view<ImageView>(R.id.ivWishlist)
        // The heart flips only after the server answers, matching one wishlist entry added and
        // then removed.
        heart.tap()
        waitFor { resId(heart) == R.drawable.ic_wishlist }
        assertEquals(1, ShopServer.state("wishlist").size())
        heart.tap()
        waitFor { resId(heart) == R.drawable.ic_diswishlist }
        assertEquals(0, ShopServer.state("wishlist").size())
        // A related row's heart sends that row's product id, 2 for Slim Wallet in row 0.
        activity.row(0).findViewById<View>(R.id.ivWishlist)!!.tap()
        waitFor { resId(activity.row(0).findViewById(R.id.ivWishlist)!!) == R.drawable.ic_wishlist }
        assertEquals(2, ShopServer.state("wishlist")[0].asJsonObject["productId"].asInt)
    }

    @Test
    fun relatedProductsPageOpenAndReloadOnce() {
        signIn()
        val controller = controller("1")
        val activity = controller.get()
        waitFor { activity.related().adapter!!.itemCount == 3 }
        // Reaching row 2, the last of three, asks for the next page, which brings the total to 5.
        activity.row(2)
        waitFor { activity.related().adapter!!.itemCount == 5 }
        // Past the last page nothing more is asked for.
        activity.row(4)
        idle()
        assertEquals(listOf("Slim Wallet", "Steel Cufflinks", "Canvas Belt", "Silk Tie", "Travel Kit"), activity.names())
        activity.row(0).tap()
        // A row opens the detail for result, so a changed heart can be reported back.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("2", started.getStringExtra(Constants.productId))
        // Back from a product whose heart changed: the result and the resume both reload page one.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent("refresh_data"))
        // Both the result and the resume ask for a reload, yet the list ends with page one's three
        // rows and no duplicates.
        controller.pause().resume()
        waitFor { activity.related().adapter!!.itemCount == 3 }
        idle()
        assertEquals(listOf("Slim Wallet", "Steel Cufflinks", "Canvas Belt"), activity.names())
    }

    @Test
    fun reviewIsCheckedSentAndShown() {
        signIn()
        val activity = open("1")
        activity.view<View>(R.id.btnFeedback).tap()
        val dialog = ShadowDialog.getLatestDialog()
        val rateNow = dialog.findViewById<View>(R.id.btnRateNow)!!
        val validation = activity.getString(R.string.validation_alert)
        // Rate now refuses until rating, note and title are all set, and the dialog stays open
        // meanwhile.
        rateNow.tap()
        assertEquals(validation, alertMessage())
        dialog.findViewById<RatingBar>(R.id.ivRatting)!!.rating = 2f
        rateNow.tap()
        assertEquals(validation, alertMessage())
        dialog.findViewById<EditText>(R.id.edNote)!!.setText("Keeps time well")
        rateNow.tap()
        assertEquals(validation, alertMessage())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edTitle)!!.setText("Fine")
        rateNow.tap()
        // The new 2-star review moves the average from 4.0 to 3.0, that is (4 + 2) / 2; the dialog
        // closes, the review list grows to 2 and the feedback button hides.
        waitFor { alertMessage() == "Thank you for your review" && activity.text(R.id.tvRatting) == "3.0" }
        assertFalse(dialog.isShowing)
        assertEquals(2, activity.view<RecyclerView>(R.id.rvReview).adapter!!.itemCount)
        assertEquals(View.GONE, activity.view<View>(R.id.btnFeedback).visibility)
    }

    @Test
    fun returnPolicyAndCartOpen() {
        signIn()
        // returnPolicy holds the link that btnMore opens as an ACTION_VIEW intent.
        SharePreference.setStringPref(RuntimeEnvironment.getApplication(), SharePreference.returnPolicy, "https://shop.test/returns")
        val activity = open("1")
        activity.view<View>(R.id.btnMore).tap()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://shop.test/returns"), browser.data)
        // The cart icon opens the shopping cart screen.
        activity.view<View>(R.id.clcart).tap()
        assertEquals(ActShoppingCart::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun imageTapOpensTheSlider() {
        signIn()
        val activity = open("1")
        // A tap on the first page sends all three images under imageList; the slider shows the
        // same three, and its cancel button finishes it.
        activity.view<ViewPager>(R.id.viewPager).getChildAt(0).tap()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActImageSlider::class.java.name, started.component!!.className)
        assertEquals(3, started.getParcelableArrayListExtra<ProductImageItem>("imageList")!!.size)
        val slider = Robolectric.buildActivity(ActImageSlider::class.java, started).setup().get()
        assertEquals(3, slider.view<ImageSlider>(R.id.imageSlider).adapter!!.count)
        slider.view<View>(R.id.ivCancle).tap()
        assertTrue(slider.isFinishing)
    }

    @Test
    fun refusedCallShowsTheServersMessage() {
        signIn()
        // The server refuses id 99; its message is shown and the screen stays open.
        val activity = controller("99").get()
        waitFor { alertMessage() == "Unknown product" }
        assertFalse(activity.isFinishing)
    }

    /**
     * The shared helpers run the token and no-server cases, with controller as the way to start
     * the screen.
     */
    @Test
    fun unknownTokenEndsTheSession() = endsTheSessionOnAnUnknownToken { controller("1").get() }

    @Test
    fun noServerShowsTheConnectionMessage() = showsTheConnectionMessageWithoutServer { controller("1").get() }
}

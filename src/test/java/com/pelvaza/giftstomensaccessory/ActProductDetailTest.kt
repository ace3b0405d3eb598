package com.pelvaza.giftstomensaccessory

import android.content.Intent
import android.widget.TextView
import com.pelvaza.giftstomensaccessory.ui.activity.ActProductDetail
import com.pelvaza.giftstomensaccessory.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class ActProductDetailTest {

    @Before
    fun startShop() = ShopServer.start()

    private fun open(id: String) = Robolectric.buildActivity(
        ActProductDetail::class.java,
        Intent(RuntimeEnvironment.getApplication(), ActProductDetail::class.java).putExtra(Constants.productId, id)
    ).setup().get()

    @Test
    fun showsTheProduct() {
        signIn()
        val activity = open("1")
        waitFor { activity.view<TextView>(R.id.tvCurrency).text == "$" }
        assertEquals("Classic Leather Watch", activity.view<TextView>(R.id.tvProductName).text)
        assertEquals("25.00", activity.view<TextView>(R.id.tvProductPrice).text)
    }
}

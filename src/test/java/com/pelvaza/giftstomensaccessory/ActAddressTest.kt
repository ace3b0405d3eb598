/*
 * Drives the address form under Robolectric, checking add and edit, the country, state and city
 * cascade, the order of validation, and how server refusals and session or connection failures are
 * handled. Each test opens ActAddress with string extras, fills fields through field and list,
 * chooses list rows with pick, and taps save. Results are read back from ShopServer's stored
 * addresses or from the next started activity. waitFor wraps every check whose answer the screen
 * fills in later, such as list rows or the reply to a save.
 */
package com.pelvaza.giftstomensaccessory

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import com.google.gson.JsonObject
import com.pelvaza.giftstomensaccessory.ui.activity.ActAddress
import com.pelvaza.giftstomensaccessory.ui.activity.ActBillingDetails
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class ActAddressTest {

    /**
     * Each test begins with ShopServer started and signIn done, so the form runs as a signed-in
     * user.
     */
    @Before
    fun startShop() {
        ShopServer.start()
        signIn()
    }

    /**
     * With no extras the form opens empty, which formChecksRunInOrder relies on; setup takes the
     * activity through create, start and resume before it is returned.
     */
    private fun open(vararg extras: Pair<String, String>): ActAddress {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActAddress::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(ActAddress::class.java, intent).setup().get()
    }

    private fun ActAddress.field(id: Int) = view<EditText>(id)

    private fun ActAddress.list(id: Int) = view<AutoCompleteTextView>(id)

    /** Taps the row of the field's list that shows the name. */
    private fun ActAddress.pick(id: Int, name: String) {
        // The !! fails the test if the list has no adapter yet, which is why callers wait for rows
        // first.
        val adapter = list(id).adapter!!
        // find throws when a row does not hold the name, and runCatching turns that into a miss;
        // first throws if no row matches at all.
        val row = (0 until adapter.count).first { runCatching { adapter.getView(it, null, FrameLayout(this)).find(name) }.isSuccess }
        // The matching row is built again and tapped, which stands in for choosing it from the
        // dropdown.
        adapter.getView(row, null, FrameLayout(this)).tap()
    }

    private fun ActAddress.save() = view<View>(R.id.btnSaveChanges).tap()

    /**
     * Looks the record up by id among the server's addresses; first throws if none has that id.
     */
    private fun address(id: Int): JsonObject =
        ShopServer.state("addresses").map { it.asJsonObject }.first { it["id"].asInt == id }

    @Test
    fun addAnAddressPickingCountryStateAndCity() {
        // The AddAddress extra marks the add flow, which opens billing details after a save.
        val activity = open("AddAddress" to "AddAddress")
        waitFor { activity.list(R.id.autoCompleteCountry).adapter?.count == 2 }
        // Typing "ind" narrows the two loaded countries down to one before India is picked.
        activity.list(R.id.autoCompleteCountry).setText("ind")
        waitFor { activity.list(R.id.autoCompleteCountry).adapter.count == 1 }
        activity.pick(R.id.autoCompleteCountry, "India")
        // A picked country loads its states, and a picked state loads its cities, so each wait
        // guards the next pick.
        waitFor { activity.list(R.id.autoCompleteState).adapter?.count == 2 }
        activity.pick(R.id.autoCompleteState, "Gujarat")
        waitFor { activity.list(R.id.autoCompleteCity).adapter?.count == 2 }
        activity.pick(R.id.autoCompleteCity, "Surat")
        assertEquals("Surat", activity.list(R.id.autoCompleteCity).text.toString())
        activity.field(R.id.edSaveas).setText("Home")
        activity.field(R.id.edAddressName).setText("12 Canal Road")
        activity.field(R.id.edPostCode).setText("395007")
        activity.save()
        waitFor { activity.isFinishing }
        // One address already exists with id 1, the one the edit test changes, so the added one is
        // read back as id 2.
        val saved = address(2)
        // Country and state are sent as ids (India as 1, Gujarat as 11), while the city is sent as
        // its text; default_address is 0 because the default choice was left as the form opened.
        assertEquals(listOf("Home", "12 Canal Road", "1", "11", "Surat", "395007", "0"),
            listOf("title", "address", "country", "state", "city", "postcode", "default_address").map { saved[it].asString })
        assertEquals(ActBillingDetails::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backFromTheAddFlowOpensBillingDetails() {
        val activity = open("AddAddress" to "AddAddress")
        activity.view<View>(R.id.ivBack).tap()
        assertEquals(ActBillingDetails::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickingACountryClearsStateAndCity() {
        // Opens with India and Maharashtra already filled, so their clearing can be seen.
        val activity = open("type" to "1", "country_id" to "1", "state_id" to "12", "country_name" to "India",
            "state_name" to "Maharashtra", "city" to "Pune")
        waitFor { activity.list(R.id.autoCompleteCountry).adapter?.count == 2 }
        activity.pick(R.id.autoCompleteCountry, "United States")
        // A new country blanks state and city at once, before its own states arrive.
        assertEquals("", activity.list(R.id.autoCompleteState).text.toString())
        assertEquals("", activity.list(R.id.autoCompleteCity).text.toString())
        waitFor { activity.list(R.id.autoCompleteState).adapter?.count == 2 }
        activity.pick(R.id.autoCompleteState, "Texas")
        assertEquals("Texas", activity.list(R.id.autoCompleteState).text.toString())
    }

    @Test
    fun editSendsAnUpdateKeepingIdsAndTheShownDefault() {
        val activity = open("type" to "1", "addressId" to "1", "title" to "Office", "address" to "4 Ring Road",
            "city" to "Pune", "postcode" to "411001", "country_id" to "1", "state_id" to "12",
            "country_name" to "India", "state_name" to "Maharashtra", "default_address" to "1")
        assertEquals("India", activity.list(R.id.autoCompleteCountry).text.toString())
        assertEquals("Maharashtra", activity.list(R.id.autoCompleteState).text.toString())
        // The default_address extra of 1 shows up as the Yes radio being checked.
        assertTrue(activity.view<RadioButton>(R.id.radioYes).isChecked)
        activity.field(R.id.edSaveas).setText("Head office")
        activity.save()
        waitFor { activity.isFinishing }
        val saved = address(1)
        // Country and state keep the ids from the extras rather than the names shown, and the
        // default stays 1.
        assertEquals(listOf("Head office", "1", "12", "1"),
            listOf("title", "country", "state", "default_address").map { saved[it].asString })
        // Unlike the add flow, saving an edit finishes without opening another screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun formChecksRunInOrder() {
        val activity = open()
        // Each step fills one more field and expects the alert for the next missing or bad one, so
        // the list also fixes the order of checks: save-as name, address, city, postcode, postcode
        // format (39500 is refused, 395007 passes), country, then state.
        val steps = listOf<Pair<() -> Unit, Int>>(
            {} to R.string.please_enter_save_address,
            { activity.field(R.id.edSaveas).setText("Home") } to R.string.please_enter_address,
            { activity.field(R.id.edAddressName).setText("12 Canal Road") } to R.string.please_enter_city,
            { activity.list(R.id.autoCompleteCity).setText("Surat") } to R.string.please_enter_postcode,
            { activity.field(R.id.edPostCode).setText("39500") } to R.string.please_enter_valid_postcode,
            { activity.field(R.id.edPostCode).setText("395007") } to R.string.please_enter_country,
            { activity.pick(R.id.autoCompleteCountry, "India"); activity.list(R.id.autoCompleteCity).setText("Surat") } to R.string.please_enter_state,
            // A state typed but not picked from the list has no id to send.
            { activity.list(R.id.autoCompleteState).setText("Gujarat") } to R.string.please_enter_state
        )
        // Countries must be loaded before the India step can pick; that step types Surat again
        // because picking a country clears the city.
        waitFor { activity.list(R.id.autoCompleteCountry).adapter?.count == 2 }
        for ((fill, message) in steps) {
            fill()
            // The alert shown before the save is kept, so the wait ends only when the save has
            // shown a new one; otherwise the same message twice in a row would pass at once.
            val before = ShadowAlertDialog.getLatestAlertDialog()
            activity.save()
            waitFor { ShadowAlertDialog.getLatestAlertDialog() !== before }
            assertEquals(activity.getString(message), alertMessage())
        }
        // Only the address that was there before remains, so none of the refused saves reached the
        // server.
        assertEquals(1, ShopServer.state("addresses").size())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun refusedSaveShowsTheServersMessage() {
        // State id 21 under India is refused by the server; its "Unknown state" text is shown and
        // the form stays open.
        val activity = open("type" to "1", "addressId" to "1", "title" to "Office", "address" to "4 Ring Road",
            "city" to "Pune", "postcode" to "411001", "country_id" to "1", "state_id" to "21",
            "country_name" to "India", "state_name" to "California")
        activity.save()
        waitFor { alertMessage() == "Unknown state" }
        assertFalse(activity.isFinishing)
    }

    /**
     * The shared helpers run the token and no-server cases, with open as the way to start the
     * screen.
     */
    @Test
    fun unknownTokenEndsTheSession() = endsTheSessionOnAnUnknownToken { open() }

    @Test
    fun noServerShowsTheConnectionMessage() = showsTheConnectionMessageWithoutServer { open() }
}

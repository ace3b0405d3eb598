/*
 * Runs a screen that either creates a new address or edits an existing one, choosing by the "type"
 * extra, where "1" means edit. Intent extras prefill the form, and on start the country list is
 * fetched into an autocomplete field. Picking a country fetches its states, and picking a state
 * fetches its cities; each pick stores the chosen id in a string field. When Save is tapped, those
 * ids, the default flag and the text fields are checked in a fixed order and sent as a string map
 * to the add or update endpoint. Each network call shows a loading dialog first and dismisses it
 * in every result branch, and the "AddAddress" extra decides whether leaving reopens billing
 * details or only finishes.
 */
package com.pelvaza.giftstomensaccessory.ui.activity

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.adapter.AutoCompleteCityAdapter
import com.pelvaza.giftstomensaccessory.adapter.AutoCompleteCountryAdapter
import com.pelvaza.giftstomensaccessory.adapter.AutoCompleteStateAdapter
import com.pelvaza.giftstomensaccessory.api.ApiClient
import com.pelvaza.giftstomensaccessory.base.BaseActivity
import com.pelvaza.giftstomensaccessory.databinding.ActAddressBinding
import com.pelvaza.giftstomensaccessory.model.CityListData
import com.pelvaza.giftstomensaccessory.model.CountryDataItem
import com.pelvaza.giftstomensaccessory.model.StateListData
import com.pelvaza.giftstomensaccessory.remote.NetworkResponse
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.setSafeOnClickListener
import com.pelvaza.giftstomensaccessory.utils.OnItemClickListenerCity
import com.pelvaza.giftstomensaccessory.utils.OnItemClickListenerCountry
import com.pelvaza.giftstomensaccessory.utils.OnItemClickListenerState
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import com.pelvaza.giftstomensaccessory.utils.Utils
import kotlinx.coroutines.launch

/**
 * Implements all three pick listeners itself, so each autocomplete adapter's callback routes back
 * into this activity's onItemClick methods, which are the only places the ids change after init.
 */
class ActAddress : BaseActivity() , OnItemClickListenerCountry, OnItemClickListenerState,OnItemClickListenerCity{

    private lateinit var _binding: ActAddressBinding
    private lateinit var countryAdapterauto: AutoCompleteCountryAdapter
    private lateinit var cityAdapterauto: AutoCompleteCityAdapter
    private lateinit var stateAdapterauto: AutoCompleteStateAdapter
    /**
     * Each list is replaced by the next successful fetch and handed straight to a freshly built
     * adapter.
     */
    private var countryList = ArrayList<CountryDataItem>()
    private var stateList = ArrayList<StateListData>()
    private var cityList = ArrayList<CityListData>()
    val addressTypeArray: ArrayList<String> = ArrayList()
    val addressTypeArrayID: ArrayList<String> = ArrayList()
    val addressTypeArrayState: ArrayList<String> = ArrayList()
    /**
     * Ids of the current picks, held as strings. An intent extra that is missing becomes the text
     * "null" through toString(). That text fails toIntOrNull, so Save rejects the country or state
     * until a real pick or a numeric extra fills it.
     */
    var countryID = ""
    var cityID = ""
    var stateId = ""
    /**
     * Default-address flag sent as "1" or "0". It is seeded in init from the prefilled radio state
     * and afterwards changes only when one of the two radios is tapped.
     */
    var checkDef = "0"
    /**
     * "1" selects the update request on Save; any other value, including "null" from a missing
     * extra, selects the add request.
     */
    var type = ""
    /**
     * Holds "AddAddress" when billing details opened this screen; back and a successful add then
     * reopen that screen instead of just closing.
     */
    var addresstype = ""


    /**
     * _binding is assigned only here, and every other method dereferences it, so any of them
     * running before this would throw because the property is lateinit.
     */
    override fun setLayout(): View {
        _binding = ActAddressBinding.inflate(layoutInflater)
        return _binding.root    }

    /**
     * Extras, buttons and the country fetch are wired first, then the focus listeners that open
     * each dropdown.
     */
    override fun initView() {
        init()
        onTouchListener()

    }

    /**
     * Threshold 1 waits for a typed character before filtering, so opening the list on focus lets
     * the user browse the entries without typing.
     */
    private fun onTouchListener() {
        _binding.autoCompleteCountry.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                _binding.autoCompleteCountry.showDropDown()
            }
        }

        _binding.autoCompleteCity.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                _binding.autoCompleteCity.showDropDown()
            }
        }

        _binding.autoCompleteState.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                _binding.autoCompleteState.showDropDown()
            }
        }
    }

    private fun init() {

        // A missing extra yields the string "null", which fails the "AddAddress" comparison and so
        // leads to a plain finish.
        addresstype = intent.getStringExtra("AddAddress").toString()
        _binding.ivBack.setSafeOnClickListener {
            // Same routing as onBackPressed and as a successful add: the current screen finishes
            // before billing details starts.
            if (addresstype == "AddAddress"){
                val intent = Intent(this, ActBillingDetails::class.java)
                this.finish()
                startActivity(intent)
            }else{
                finish()
            }
        }

        // Read before the save listener is built; that listener compares it with "1" on every tap.
        type  = intent.getStringExtra("type").toString()
        Log.e("type", type)
        // Start from No; the default_address extra below may turn Yes on.
        _binding.radioYes.isChecked =false
        _binding.radioNo.isChecked =true
        // With numeric ids in these extras, Save passes the country and state checks without a new
        // pick. When they are absent the ids read "null", and the user has to pick from the lists.
        countryID = intent.getStringExtra("country_id").toString()
        stateId = intent.getStringExtra("state_id").toString()
        _binding.edSaveas.setText(intent.getStringExtra("title"))
        _binding.edAddressName.setText(intent.getStringExtra("address"))
        _binding.autoCompleteCity.setText(intent.getStringExtra("city"))
        _binding.edPostCode.setText(intent.getStringExtra("postcode"))

        // Only edit mode fills in the country and state names. Title, address, city and postcode
        // take their extras in both modes, and a null extra leaves a field empty.
        if (type == "1"){
            _binding.autoCompleteCountry.setText(intent.getStringExtra("country_name"))
            _binding.autoCompleteState.setText(intent.getStringExtra("state_name"))
        }

        // Only the exact extra "1" selects Yes; any other value, including a missing extra read as
        // "null", leaves it unchecked.
        _binding.radioYes.isChecked =intent.getStringExtra("default_address").toString()=="1"
        // Saving without a tap sends the choice shown.
        checkDef = if (_binding.radioYes.isChecked) "1" else "0"

        _binding.radioYes.setSafeOnClickListener {
            checkDef ="1"
        }
        _binding.radioNo.setSafeOnClickListener {
            checkDef ="0"

        }

        // Checks run in this order and only the first failure is shown. The request is sent only
        // when every field passes; country and state pass only once their ids are known.
        _binding.btnSaveChanges.setSafeOnClickListener {
            if (_binding.edSaveas.text?.length == 0) {
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_save_address))
            } else if (_binding.edAddressName.text?.length == 0) {
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_address))
            } else if (_binding.autoCompleteCity.text?.length == 0) {
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_city))
            } else if (_binding.edPostCode.text?.length == 0) {
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_postcode))
            } else if (_binding.edPostCode.text.length != 6){
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_valid_postcode))
            } else if (_binding.autoCompleteCountry.text?.length == 0 || countryID.toIntOrNull() == null) {
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_country))
            } else if (_binding.autoCompleteState.text?.length == 0 || stateId.toIntOrNull() == null) {
                Utils.errorAlert(this@ActAddress, resources.getString(R.string.please_enter_state))
            }else if (type =="1"){
                val edaddressmap = HashMap<String, String>()
                // If the addressId extra is missing, this sends the text "null".
                edaddressmap["address_id"] = intent.getStringExtra("addressId").toString()
                // The user id comes from shared preferences under "userid", so both requests
                // depend on it being stored earlier.
                edaddressmap["user_id"] = SharePreference.getStringPref(this@ActAddress, "userid").toString()
                edaddressmap["title"] = _binding.edSaveas.text.toString()
                edaddressmap["address"] = _binding.edAddressName.text.toString()
                edaddressmap["country"] = countryID
                edaddressmap["state"] = stateId
                // The city goes out as the field's text, not cityID, so a typed name that matches
                // no list entry is still sent.
                edaddressmap["city"] = _binding.autoCompleteCity.text.toString()
                edaddressmap["postcode"] = _binding.edPostCode.text.toString()
                // Carries the last radio choice, or the prefilled state if neither radio was
                // tapped.
                edaddressmap["default_address"] =checkDef
                edaddressmap["theme_id"] = resources.getString(R.string.theme_id)
                callUpdateAddressApi(edaddressmap)
            }else {
                val addressMap = HashMap<String, String>()
                addressMap["user_id"] = SharePreference.getStringPref(this@ActAddress, "userid").toString()
                addressMap["title"] = _binding.edSaveas.text.toString()
                addressMap["address"] = _binding.edAddressName.text.toString()
                addressMap["country"] = countryID
                addressMap["state"] = stateId
                addressMap["city"] = _binding.autoCompleteCity.text.toString()
                addressMap["postcode"] = _binding.edPostCode.text.toString()
                addressMap["default_address"] =checkDef
                addressMap["theme_id"] = resources.getString(R.string.theme_id)
                callAddressApi(addressMap)
            }
        }
        getCountryApi()

    }

    /**
     * Posts a new address. Status 1 leaves by the same route as back. Status 0 shows the message
     * inside data, and status 9 shows the top-level message and opens the welcome screen. A
     * success body with any other status only dismisses the dialog.
     */
    private fun callAddressApi(addressMap: HashMap<String, String>) {
        Utils.showLoadingProgress(this@ActAddress)
        lifecycleScope.launch {
            // lifecycleScope cancels this coroutine if the activity is destroyed before the
            // response arrives.
            when (val result = ApiClient.getClient(this@ActAddress).addAddress(addressMap)) {

                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val res = result.body.data
                    when (result.body.status) {
                        1 -> {
                            if (addresstype == "AddAddress"){
                                val intent = Intent(this@ActAddress, ActBillingDetails::class.java)
                                this@ActAddress.finish()
                                startActivity(intent)
                            }else{
                                finish()
                            }
                        }
                        // If data is null, the alert shows the text "null".
                        0 -> Utils.errorAlert(this@ActAddress, res?.message.toString())
                        9 -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    // In an error body, status 9 is handed to setInvalidToken; any other status
                    // shows the server's message.
                    Utils.dismissLoadingProgress()
                    when (result.body.status) {
                        9 -> Utils.setInvalidToken(this@ActAddress)
                        else -> Utils.errorAlert(this@ActAddress, result.body.message.toString())
                    }
                }
                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, resources.getString(R.string.internet_connection_error))
                }
                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, "Something went wrong")
                }
            }

        }
    }

    /**
     * Sends an edited address with the same status handling as callAddressApi, except that status
     * 1 always just finishes, even when the screen was reached from billing details.
     */
    private fun callUpdateAddressApi(editAddressMap: HashMap<String, String>) {
        Utils.showLoadingProgress(this@ActAddress)
        lifecycleScope.launch {
            when (val result = ApiClient.getClient(this@ActAddress).updateAddress(editAddressMap)) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val res = result.body.data
                    when (result.body.status) {
                        1 -> {
                            finish()
                        }
                        0 -> Utils.errorAlert(this@ActAddress, res?.message.toString())
                        9 -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    when (result.body.status) {
                        9 -> Utils.setInvalidToken(this@ActAddress)
                        else -> Utils.errorAlert(this@ActAddress, result.body.message.toString())
                    }
                }
                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, resources.getString(R.string.internet_connection_error))
                }
                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, "Something went wrong")
                }
            }

        }
    }

    /**
     * Runs once from init with the theme id as its only parameter. Success replaces countryList
     * and builds the country adapter, which is what makes country picks possible.
     */
    private fun getCountryApi() {
        Utils.showLoadingProgress(this)
        val request = HashMap<String, String>()
        request["theme_id"] = resources.getString(R.string.theme_id)
        lifecycleScope.launch {
            // Failures leave the country field without an adapter, so countryID can then come only
            // from the intent extra.
            when (val result = ApiClient.getClient(this@ActAddress).setCountryList(request)) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val res = result.body
                    when (result.body.status) {
                        1 -> {
                            countryList = result.body.data!!
                            loadSpinnerCountry(countryList)
                        }
                        0 -> Utils.errorAlert(this@ActAddress, res.message.toString())
                        9 -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    when (result.body.status) {
                        9 -> {
                            Utils.setInvalidToken(this@ActAddress)
                        }
                        else -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                        }
                    }
                }
                is NetworkResponse.NetworkError -> {
                    //Handle Network error
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, resources.getString(R.string.internet_connection_error))
                }
                is NetworkResponse.UnknownError -> {
                    //Handle unknown error
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, "Something went wrong")
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call. Its callback forwards the chosen item to onItemClick,
     * which sets countryID and starts the state fetch.
     */
    private fun loadSpinnerCountry(countryList: ArrayList<CountryDataItem>) {

            countryAdapterauto =
                AutoCompleteCountryAdapter(this, countryList) { model ->
                    run {
                        onItemClick(model)
                        Log.e("StateId", model.id.toString())
                    }
                }

            // With threshold 1, filtering begins after one typed character.
            _binding.autoCompleteCountry.threshold = 1
            _binding.autoCompleteCountry.setAdapter(countryAdapterauto)
    }

    /**
     * Called from onItemClick with the picked country id. Success swaps in a new state adapter, so
     * the state field offers only that country's states.
     */
    private fun getStateApi(countryID : String) {
        Utils.showLoadingProgress(this)
        val stateListmap = HashMap<String, String>()
        // A null pick reaches here as "null", and that string is what gets sent.
        stateListmap["country_id"] = countryID
        stateListmap["theme_id"] = resources.getString(R.string.theme_id)

        lifecycleScope.launch {
            when (val result = ApiClient.getClient(this@ActAddress).setStateList(stateListmap)) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val res = result.body
                    when (result.body.status) {
                        1 -> {
                            stateList = result.body.data!!
                            loadSpinnerState(stateList)
                        }
                        0 -> Utils.errorAlert(this@ActAddress, res.message.toString())
                        9 -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    when (result.body.status) {
                        9 -> {
                            Utils.setInvalidToken(this@ActAddress)
                        }
                        else -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                        }
                    }
                }
                is NetworkResponse.NetworkError -> {
                    //Handle Network error
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, resources.getString(R.string.internet_connection_error))
                }
                is NetworkResponse.UnknownError -> {
                    //Handle unknown error
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, "Something went wrong")
                }
            }
        }
    }

    /**
     * Called from onItemClickState with the picked state id. Success swaps in a new city adapter
     * for that state.
     */
    private fun getCityApi(stateId:String) {
        Utils.showLoadingProgress(this)
        val cityListmap = HashMap<String, String>()
        cityListmap["state_id"] = stateId
        cityListmap["theme_id"] = resources.getString(R.string.theme_id)

        lifecycleScope.launch {
            when (val result = ApiClient.getClient(this@ActAddress).setCityList(cityListmap)) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val res = result.body
                    when (result.body.status) {
                        1 -> {
                            cityList = result.body.data!!
                            loadCityAdapter(cityList)
                        }
                        0 -> Utils.errorAlert(this@ActAddress, res.message.toString())
                        9 -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    when (result.body.status) {
                        9 -> {
                            Utils.setInvalidToken(this@ActAddress)
                        }
                        else -> {
                            Utils.errorAlert(this@ActAddress, result.body.message.toString())
                        }
                    }
                }
                is NetworkResponse.NetworkError -> {
                    //Handle Network error
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, resources.getString(R.string.internet_connection_error))
                }
                is NetworkResponse.UnknownError -> {
                    //Handle unknown error
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActAddress, "Something went wrong")
                }
            }
        }
    }

    /**
     * Picks from this adapter go to onItemClickCity, which changes only the city text and cityID.
     */
    private fun loadCityAdapter(cityList: java.util.ArrayList<CityListData>) {
        cityAdapterauto =
            AutoCompleteCityAdapter(this, cityList) { model ->
                run {
                    onItemClickCity(model)
                    Log.e("StateId", model.id.toString())
                }
            }

        _binding.autoCompleteCity.threshold = 1
        _binding.autoCompleteCity.setAdapter(cityAdapterauto)
    }

    /**
     * Picks from this adapter go to onItemClickState, which sets stateId and starts the city
     * fetch.
     */
    private fun loadSpinnerState(stateList: java.util.ArrayList<StateListData>) {

        stateAdapterauto =
            AutoCompleteStateAdapter(this, stateList) { model ->
                run {
                    onItemClickState(model)
                    Log.e("StateId", model.id.toString())

                }
            }

        _binding.autoCompleteState.threshold = 1
        _binding.autoCompleteState.setAdapter(stateAdapterauto)
    }

    /**
     * Routes like the toolbar back button: from the add flow it finishes and reopens billing
     * details, otherwise it only finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (addresstype == "AddAddress"){
            val intent = Intent(this, ActBillingDetails::class.java)
            this.finish()
            startActivity(intent)
        }else{
            finish()
        }
    }

    /**
     * Picking a country clears the state (text and id) and city text first, because those belonged
     * to the earlier country, and then loads its states.
     */
    override fun onItemClick(item: CountryDataItem?) {
        Log.e("StateId", item?.id.toString())
        _binding.autoCompleteState.text.clear()
        _binding.autoCompleteCity.text.clear()

        _binding.autoCompleteCountry.setText(item?.name)
        // A null item gives countryID "null", which Save rejects as non-numeric.
        countryID= item?.id.toString()
        // Emptying stateId makes Save fail with please_enter_state until a state of the new
        // country is picked, even if a numeric id was held before.
        stateId= ""

        // Until this fetch succeeds, the state field keeps the previous country's adapter.
        getStateApi(item?.id.toString())
    }

    /**
     * Sets the state text and id, clears any city text left from the earlier state, then fetches
     * that state's cities.
     */
    override fun onItemClickState(item: StateListData?) {
        _binding.autoCompleteState.setText(item?.name)
        _binding.autoCompleteCity.text.clear()

        stateId = item?.id.toString()
        // cityID holds the state id until a city is picked in onItemClickCity.
        cityID = item?.id.toString()

        getCityApi(item?.id.toString())
    }

    override fun onItemClickCity(item: CityListData?) {

        // Setting text on an autocomplete field can start filtering and reopen the list, so the
        // dropdown is closed right after.
        _binding.autoCompleteCity.setText(item?.name)
        _binding.autoCompleteCity.dismissDropDown()

        // Stored for the picked city, though the save requests send the city's text rather than
        // this id.
        cityID= item?.id.toString()
    }
}

/*
 * Lets the user pick a payment method, add a note and accept the terms before moving on to order
 * confirmation. setLayout inflates the binding and initView wires the buttons through init. Each
 * onResume empties paymentList and refetches it through callPaymentList, which filters the methods
 * and hands them to PaymentListAdapter. Choosing a method writes its name and image to
 * SharePreference, and Continue saves the note before opening ActOrderConfirm.
 */
package com.pelvaza.giftstomensaccessory.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.adapter.PaymentAdapter
import com.pelvaza.giftstomensaccessory.api.ApiClient
import com.pelvaza.giftstomensaccessory.base.BaseActivity
import com.pelvaza.giftstomensaccessory.databinding.ActSelectPaymentOptionBinding
import com.pelvaza.giftstomensaccessory.model.PaymentData
import com.pelvaza.giftstomensaccessory.remote.NetworkResponse
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.hide
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.setSafeOnClickListener
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.show
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import com.pelvaza.giftstomensaccessory.utils.Utils
import kotlinx.coroutines.launch

class ActSelectPaymentOption  : BaseActivity() {

    private lateinit var _binding: ActSelectPaymentOptionBinding
    private lateinit var manager: GridLayoutManager
    var comment = ""
    /**
     * The adapter holds this same list object, so clearing or refilling it followed by
     * notifyDataSetChanged updates what is shown.
     */
    private var paymentList = ArrayList<PaymentData>()
    private lateinit var paymentAdapter: PaymentAdapter
    /**
     * Holds the name of the most recently selected method, which is also stored under
     * payment_Type.
     */
    var paymentName = ""
    var stripeKey = ""
    override fun setLayout(): View {
        _binding = ActSelectPaymentOptionBinding.inflate(layoutInflater)
        return _binding.root
    }

    override fun initView() {
        init()

    }


    private fun init() {
        Log.e("stripeKey", stripeKey)

        _binding.ivBack.setSafeOnClickListener {
            finish()
        }

        // The checkbox starts unchecked on every init, and only clicks on the checkbox change
        // whether Continue is enabled.
        _binding.chbTermsCondition.isChecked = false

        _binding.chbTermsCondition.setSafeOnClickListener {
            _binding.btnContinue.isEnabled = _binding.chbTermsCondition.isChecked
        }

        _binding.btnContinue.setSafeOnClickListener {
            // The check is repeated here so that a Continue click does nothing while the terms are
            // unaccepted.
            if(_binding.chbTermsCondition.isChecked){
                comment = _binding.edNote.text.toString()
                // The note, which may be empty, is saved under payment_Comment before
                // ActOrderConfirm opens.
                SharePreference.setStringPref(this, SharePreference.payment_Comment, comment)
                openActivity(ActOrderConfirm::class.java)
            }
        }

        // A one-column vertical grid lays items out as a plain vertical list. PaymentListAdapter
        // attaches this manager, so init must run before the first successful fetch.
        manager = GridLayoutManager(this,1, GridLayoutManager.VERTICAL,false)
        _binding.tvTerms.setSafeOnClickListener {
            // The terms URL comes from preferences and is opened through an ACTION_VIEW intent.
            val weburl = SharePreference.getStringPref(this, SharePreference.terms).toString()
            val uri = Uri.parse(weburl)
            val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
            startActivity(launchBrowser)
        }
    }

    /**
     * Sends theme_id, then dismisses the progress dialog on every NetworkResponse branch before it
     * reports or shows the result.
     */
    private fun callPaymentList() {
        Utils.showLoadingProgress(this)
        val paymentListMap = HashMap<String, String>()
        paymentListMap["theme_id"] = getString(R.string.theme_id)
        
        lifecycleScope.launch {
            val response = ApiClient.getClient(this@ActSelectPaymentOption).paymentList(paymentListMap)
            when (response) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val paymentListResponse = response.body
                    // Only status 1 fills the list. Status 0 shows the server message, status 9
                    // shows it and then opens ActWelCome, and any other status does nothing
                    // further.
                    when (paymentListResponse.status) {
                        1 -> {
                            // A null data list, or one whose methods are all "off", counts as
                            // empty and shows the empty view instead of the list.
                            if (paymentListResponse.data?.any { it.status != "off" } == true) {
                                _binding.rvPayment.show()
                                _binding.vieww.hide()
                                runOnUiThread {
                                    paymentListResponse.data?.let { paymentList.addAll(it) }
                                }
                                // Disabled payment methods are not offered
                                paymentList.removeAll { it.status == "off" }
                                PaymentListAdapter(paymentList)
                            } else {
                                _binding.rvPayment.hide()
                                _binding.vieww.show()
                            }
                            // An adapter from an earlier resume may still exist when the new
                            // response is empty. For example, 3 methods were shown before and
                            // every method is now "off": onResume has already cleared the list,
                            // and this notify redraws it with 0 items.
                            if (::paymentAdapter.isInitialized) {
                                paymentAdapter.notifyDataSetChanged()
                            }
                        }
                        0 -> {
                            Utils.errorAlert(this@ActSelectPaymentOption, paymentListResponse.message.toString())
                        }
                        9 -> {
                            Utils.errorAlert(this@ActSelectPaymentOption, paymentListResponse.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    val body = response.body
                    // In the error body, status 9 goes to setInvalidToken instead of a message
                    // alert.
                    if (body.status == 9) {
                        Utils.setInvalidToken(this@ActSelectPaymentOption)
                    } else {
                        Utils.errorAlert(this@ActSelectPaymentOption, body.message.toString())
                    }
                }
                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActSelectPaymentOption, resources.getString(R.string.internet_connection_error))
                }
                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActSelectPaymentOption, resources.getString(R.string.something_went_wrong))
                }
            }
        }

    }

    /**
     * Each call builds a new PaymentAdapter over the list it is given. The callback's pos indexes
     * that same list, and a method is stored only when the tapped item's isSelect is true.
     */
    private fun PaymentListAdapter(paymentDataList: ArrayList<PaymentData>) {
        _binding.rvPayment.layoutManager = manager
        paymentAdapter =
            PaymentAdapter(this, paymentDataList, { pos, action ->
                if(paymentDataList[pos].isSelect == true){
                    paymentName = paymentDataList[pos].nameString.toString()
                    SharePreference.setStringPref(this, SharePreference.payment_Type, paymentName)
                    SharePreference.setStringPref(this, SharePreference.paymentImage, paymentDataList[pos].image.toString())
                }
            })
        _binding.rvPayment.adapter = paymentAdapter
    }


    override fun onResume() {
        super.onResume()
        // The list is cleared before refetching so that returning to this screen does not append
        // duplicate methods.
        paymentList.clear()
        callPaymentList()
    }
}

/*
 * Shows an order confirmation built from the "orderTitle" and "desc" intent extras, then blanks
 * the stored checkout state in SharePreference so the next checkout starts empty. _binding is
 * assigned in setLayout and read by init, so setLayout must have run before initView. Tapping the
 * order number opens a dialog that copies it to the clipboard. The home button and the back key
 * both lead to ActMain.
 */
package com.pelvaza.giftstomensaccessory.ui.activity

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.util.Log
import android.view.View
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.base.BaseActivity
import com.pelvaza.giftstomensaccessory.databinding.ActOrderPlaceBinding
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.setSafeOnClickListener
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import com.pelvaza.giftstomensaccessory.utils.Utils

class ActOrderPlace : BaseActivity() {

    /**
     * Assigned only in setLayout; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: ActOrderPlaceBinding
    override fun setLayout(): View {
        _binding = ActOrderPlaceBinding.inflate(layoutInflater)
        return _binding.root
    }
    override fun initView() {
        init()
        // Guests and logged-in users keep different checkout keys, so each branch blanks its own
        // set. Both branches clear the payment type and comment, the delivery id and comment, and
        // cartCount. Keys are set to an empty string rather than removed.
        if (!Utils.isLogin(this))
        {
            SharePreference.setStringPref(this, SharePreference.guestCartTotal, "")
            SharePreference.setStringPref(this, SharePreference.guestCartList, "")
            SharePreference.setStringPref(this, SharePreference.guestCartSubTotal, "")
            SharePreference.setStringPref(this, SharePreference.paymentImage, "")
            SharePreference.setStringPref(this, SharePreference.deliveryImage, "")
            SharePreference.setStringPref(this, SharePreference.guestCouponData, "")
            SharePreference.setStringPref(this, SharePreference.taxInfo, "")
            SharePreference.setStringPref(this, SharePreference.billingDetails, "")
            SharePreference.setStringPref(this, SharePreference.payment_Type, "")
            SharePreference.setStringPref(this, SharePreference.payment_Comment, "")
            SharePreference.setStringPref(this, SharePreference.delivery_Id, "")
            SharePreference.setStringPref(this, SharePreference.delivery_Comment, "")
            SharePreference.setStringPref(this, SharePreference.cartCount, "")

        } else {
            // Logged-in users hold the coupon, billing and delivery details as separate fields, so
            // each one is reset individually.
            SharePreference.setStringPref(this, SharePreference.coupon_Id, "")
            SharePreference.setStringPref(this, SharePreference.coupon_Name, "")
            SharePreference.setStringPref(this, SharePreference.coupon_Code, "")
            SharePreference.setStringPref(this, SharePreference.coupon_Discount_Type, "")
            SharePreference.setStringPref(this, SharePreference.coupon_Discount_Number, "")
            SharePreference.setStringPref(this, SharePreference.coupon_Discount_Amount, "")
            SharePreference.setStringPref(this, SharePreference.coupon_Final_Amount, "")

            SharePreference.setStringPref(this, SharePreference.billing_Company_Name, "")
            SharePreference.setStringPref(this, SharePreference.billing_Address, "")
            SharePreference.setStringPref(this, SharePreference.billing_Postecode, "")
            SharePreference.setStringPref(this, SharePreference.billing_Country, "")
            SharePreference.setStringPref(this, SharePreference.billing_State, "")
            SharePreference.setStringPref(this, SharePreference.billing_City, "")

            SharePreference.setStringPref(this, SharePreference.delivery_Address, "")
            SharePreference.setStringPref(this, SharePreference.delivery_Postcode, "")
            SharePreference.setStringPref(this, SharePreference.delivery_Country, "")
            SharePreference.setStringPref(this, SharePreference.delivery_State, "")
            SharePreference.setStringPref(this, SharePreference.delivery_City, "")

            SharePreference.setStringPref(this, SharePreference.payment_Type, "")
            SharePreference.setStringPref(this, SharePreference.payment_Comment, "")

            SharePreference.setStringPref(this, SharePreference.delivery_Id, "")
            SharePreference.setStringPref(this, SharePreference.delivery_Comment, "")
            SharePreference.setStringPref(this, SharePreference.cartCount, "")
        }
    }
    private fun init() {
        _binding.btnBackToHome.setSafeOnClickListener {

            openActivity(ActMain::class.java)
        }
        // getStringExtra returns null when the extra is absent, and Kotlin's null toString() gives
        // the text "null", so both fields always hold a String.
        title = intent.getStringExtra("orderTitle").toString()
        desc = intent.getStringExtra("desc").toString()
        Log.e("title",title)
        Log.e("desc",desc)
        // The title must contain '#'. For example, "Order placed #1042" splits into ["Order placed
        // ", "1042"], so the number view shows "#1042" and tvyouorder shows "Order placed ". With
        // no '#', the list has one element and index 1 is out of range. With several '#', only the
        // text between the first and second '#' is shown as the number.
        val orderNumber = title.split("#")
        _binding.tvOrderNumber.text = "#${orderNumber[1]}"
        _binding.tvyouorder.setText(orderNumber[0])
        _binding.tvyouordersuccess.setText(desc)

        // Passes the displayed text, so the copied value keeps the leading '#'.
        _binding.tvOrderNumber.setSafeOnClickListener {
           dlgCopyOrderNumber(_binding.tvOrderNumber.text.toString())
        }
    }
    /**
     * Filled from the intent in init. The accessors below read and replace it.
     */
    private var title = ""

    fun getOrderTitle(): String = title

    fun setOrderTitle(title: String) {
        this.title = title
    }

    var desc = ""



    /**
     * The dialog cannot be dismissed by tapping outside or pressing back. The clipboard is written
     * only inside the positive-button callback, even though the fixed message already says the
     * number was copied.
     */
    private fun dlgCopyOrderNumber(message : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(R.string.order_number_copied)

        builder.setPositiveButton(getString(R.string.yes)) { dialogInterface, _ ->
            val clipboard: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // "PhoneNumber" is only the clip's label. The copied content is message.
            val clip: ClipData = ClipData.newPlainText("PhoneNumber", message)
            clipboard.setPrimaryClip(clip)
            dialogInterface.dismiss()

        }
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * CLEAR_TOP removes any activities above an existing ActMain in the task, so the user lands on
     * home instead of returning to checkout screens.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, ActMain::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}

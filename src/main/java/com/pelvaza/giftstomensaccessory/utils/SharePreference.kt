/*
 * Wraps one private SharedPreferences file with string and boolean getters and setters keyed by
 * the constants below. Each call looks the file up again through prefs. Writes go through apply,
 * so a value can be read back at once while the disk write happens in the background.
 */
package com.pelvaza.giftstomensaccessory.utils

import android.content.Context

/**
 * The app's stored settings and session. A key that was never stored reads as null, so a stored
 * empty token (a guest) can be told from no token at all.
 */
object SharePreference {
    private const val prefName = "giftstomensaccessory"

    /**
     * These strings are the stored preference keys themselves, so changing one means values
     * already saved under the old key are no longer read.
     */
    const val userName = "userName"
    const val token = "token"
    const val cartCount = "cartCount"
    const val clickMenu = "clickMenu"
    const val currency = "currency"
    const val terms = "terms"
    const val returnPolicy = "returnPolicy"
    const val guestCartList = "guestCartList"
    const val guestCartTotal = "guestCartTotal"
    const val guestCartSubTotal = "guestCartSubTotal"
    const val guestCouponData = "guestCouponData"
    const val taxInfo = "taxInfo"
    const val billingDetails = "billingDetails"
    const val paymentImage = "paymentImage"
    const val deliveryImage = "deliveryImage"
    /**
     * Checkout choices start here; after an order, the confirmation screen blanks some of these,
     * as ActOrderPlaceTest checks.
     */
    const val payment_Type = "payment_Type"
    const val payment_Comment = "payment_Comment"
    const val delivery_Id = "delivery_Id"
    const val delivery_Comment = "delivery_Comment"
    const val coupon_Id = "coupon_Id"
    const val coupon_Name = "coupon_Name"
    const val coupon_Code = "coupon_Code"
    const val coupon_Discount_Type = "coupon_Discount_Type"
    const val coupon_Discount_Number = "coupon_Discount_Number"
    const val coupon_Discount_Amount = "coupon_Discount_Amount"
    const val coupon_Final_Amount = "coupon_Final_Amount"
    const val billing_Company_Name = "billing_Company_Name"
    const val billing_Address = "billing_Address"
    const val billing_Postecode = "billing_Postecode"
    const val billing_Country = "billing_Country"
    const val billing_State = "billing_State"
    const val billing_City = "billing_City"
    const val delivery_Address = "delivery_Address"
    const val delivery_Postcode = "delivery_Postcode"
    const val delivery_Country = "delivery_Country"
    const val delivery_State = "delivery_State"
    const val delivery_City = "delivery_City"

    /**
     * Asking for the same name returns the same file, so a value written through one Context is
     * read through any other.
     */
    private fun prefs(context: Context) = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun getStringPref(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setStringPref(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    /**
     * A key that was never written reads as false, so a missing flag and a stored false look
     * alike.
     */
    fun getBooleanPref(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setBooleanPref(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}

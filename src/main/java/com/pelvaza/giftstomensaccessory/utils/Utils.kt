package com.pelvaza.giftstomensaccessory.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Window
import android.widget.ProgressBar
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import java.util.Locale

object Utils {

    private var progressDialog: Dialog? = null

    fun isLogin(context: Context): Boolean = SharePreference.getBooleanPref(context, "isLogin")

    fun errorAlert(activity: Activity, message: String) = alert(activity, message)

    fun successAlert(activity: Activity, message: String) = alert(activity, message)

    private fun alert(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * One progress dialog at a time: a new one replaces the one still showing.
     */
    fun showLoadingProgress(context: Context) {
        dismissLoadingProgress()
        progressDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            setCancelable(false)
            show()
        }
    }

    fun dismissLoadingProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Ends the session the server refused: the stored login is dropped and only the welcome
     * screen is left.
     */
    fun setInvalidToken(activity: Activity) {
        SharePreference.setStringPref(activity, SharePreference.token, "")
        SharePreference.setStringPref(activity, "userid", "")
        SharePreference.setBooleanPref(activity, "isLogin", false)
        val intent = Intent(activity, ActWelCome::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * A number is shown with two decimals; anything else is shown as it came.
     */
    fun getPrice(price: String): String =
        price.toDoubleOrNull()?.let { String.format(Locale.US, "%.2f", it) } ?: price
}

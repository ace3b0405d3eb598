/*
 * Hosts the app's five main screens in one fragment container switched by a bottom navigation bar.
 * init picks the first screen from the "pos" intent extra and sets the cart count preference to
 * "0" when it is empty. Only after that does it attach the item listener, so the tab selected
 * there is highlighted without firing the listener. Tab handlers swap the container's fragment
 * with replace, and the wishlist and settings tabs send logged-out users to the welcome screen
 * instead. Back presses either close the whole task or ask for confirmation.
 */
package com.pelvaza.giftstomensaccessory.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.base.BaseActivity
import com.pelvaza.giftstomensaccessory.databinding.ActMainBinding
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.ui.fragment.FragCategories
import com.pelvaza.giftstomensaccessory.ui.fragment.FragHome
import com.pelvaza.giftstomensaccessory.ui.fragment.FragProducts
import com.pelvaza.giftstomensaccessory.ui.fragment.FragSettings
import com.pelvaza.giftstomensaccessory.ui.fragment.FragWishList
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import com.pelvaza.giftstomensaccessory.utils.Utils

class ActMain : BaseActivity() {

    private lateinit var _binding: ActMainBinding

    override fun setLayout(): View {
        _binding = ActMainBinding.inflate(layoutInflater)
        return _binding.root
    }

    override fun initView() {
        init()
    }

    /**
     * Holds the "pos" extra as text. A missing extra becomes the string "null" through toString,
     * which falls to the else branch.
     */
    var pos: String = ""
    private fun init() {

        val stringPref = SharePreference.getStringPref(this@ActMain, SharePreference.userName)

        Log.e("name", stringPref.toString())

        pos = intent.getStringExtra("pos").toString()

        Log.e("Pos", pos)

        // Leaves an existing cart count untouched and only fills a null or empty one, so later
        // reads always get a number string.
        if (SharePreference.getStringPref(this@ActMain, SharePreference.cartCount)
                .isNullOrEmpty()
        ) {
            SharePreference.setStringPref(this@ActMain, SharePreference.cartCount, "0")
        }

        // Values "1" to "5" each open a fragment and highlight its tab.
        when (pos) {
            "1" -> {
                setCurrentFragment(FragHome())
                _binding.bottomNavigation.selectedItemId = R.id.ivBestSellers
            }

            "2" -> {
                setCurrentFragment(FragProducts())
                _binding.bottomNavigation.selectedItemId = R.id.ivBirthday
            }

            "3" -> {
                setCurrentFragment(FragCategories())
                _binding.bottomNavigation.selectedItemId = R.id.ivDashBoard
            }

            "4" -> {
                setCurrentFragment(FragWishList())
                _binding.bottomNavigation.selectedItemId = R.id.ivOccasion
            }

            "5" -> {
                setCurrentFragment(FragSettings())
                _binding.bottomNavigation.selectedItemId = R.id.ivAnniversary
            }
            else -> {
                // Any other value, such as "null", adds FragHome with add instead of replace and
                // selects no tab here.
                mainFragment(FragHome())
            }
        }

        bottomSheetItemNavigation()
    }

    private fun bottomSheetItemNavigation() {
        // Returning true makes the bar show the tapped item as selected, and unknown ids return
        // false and keep the old selection. fragmentList is whatever fragment currently sits in
        // fragContainer.
        _binding.bottomNavigation.setOnItemSelectedListener { item: MenuItem ->

            val fragmentList =
                supportFragmentManager.findFragmentById(R.id.fragContainer)

            when (item.itemId) {

                R.id.ivBestSellers -> {

                    // Re-tapping the tab already shown creates nothing, so the visible fragment
                    // keeps its state.
                    if (fragmentList !is FragHome) {
                        supportFragmentManager.fragments.clear()
                        setCurrentFragment(FragHome())
                    }
                    return@setOnItemSelectedListener true
                }

                R.id.ivBirthday -> {

                    if (fragmentList !is FragProducts) {
                        supportFragmentManager.fragments.clear()
                        setCurrentFragment(FragProducts())
                    }
                    return@setOnItemSelectedListener true
                }

                R.id.ivDashBoard -> {

                    // clickMenu is set to "click" only when categories is newly opened. A re-tap
                    // on the shown categories screen calls its showLayout instead.
                    if (fragmentList !is FragCategories) {
                        supportFragmentManager.fragments.clear()
                        setCurrentFragment(FragCategories())
                        SharePreference.setStringPref(
                            this@ActMain,
                            SharePreference.clickMenu,
                            "click"
                        )
                    } else {
                        fragmentList.showLayout()
                    }
                    return@setOnItemSelectedListener true
                }

                R.id.ivOccasion -> {

                    // Utils.isLogin gates this tab. Logged-out users get ActWelCome in a new task
                    // with CLEAR_TOP and this activity finishes, yet the handler still returns
                    // true.
                    if (Utils.isLogin(this)) {
                        if (fragmentList !is FragWishList) {
                            supportFragmentManager.fragments.clear()
                            setCurrentFragment(FragWishList())
                        }
                    } else {
                        val intent = Intent(this, ActWelCome::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }

                    return@setOnItemSelectedListener true
                }

                R.id.ivAnniversary -> {
                    if (Utils.isLogin(this)) {
                        if (fragmentList !is FragSettings) {
                            supportFragmentManager.fragments.clear()
                            setCurrentFragment(FragSettings())
                        }
                    } else {
                        val intent = Intent(this, ActWelCome::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                    return@setOnItemSelectedListener true
                }

            }
            return@setOnItemSelectedListener false
        }
    }

    /**
     * replace removes whatever fragment fragContainer holds and adds no back stack entry. The
     * transaction is committed before it is returned.
     */
    fun setCurrentFragment(fragment: Fragment): FragmentTransaction =
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragContainer, fragment)
            commit()
        }

    /**
     * Used only for the fallback start. add puts the fragment into the container without removing
     * anything already there.
     */
    private fun mainFragment(fragment: Fragment): FragmentTransaction =
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragContainer, fragment)
            commit()
        }

    override fun onBackPressed() {
        // Exactly one back stack entry closes every activity in the task at once. Any other count,
        // including 0, opens the exit confirmation. The transactions in this class never add back
        // stack entries.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finishAffinity()
        } else {
            mExitDialog()

        }

    }

    /**
     * Builds the exit confirmation. Yes finishes this activity and the task's activities below it,
     * while No only dismisses the dialog.
     */
    private fun mExitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(R.string.exit)
        builder.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
            dialog!!.dismiss()
            builder.setCancelable(true)
            ActivityCompat.finishAfterTransition(this@ActMain)
            ActivityCompat.finishAffinity(this@ActMain)
            finish()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog!!.dismiss()
        }
        val alertDialog = builder.create()
        // Set on the built dialog, so back presses and outside taps don't close it and only the
        // two buttons do.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

}

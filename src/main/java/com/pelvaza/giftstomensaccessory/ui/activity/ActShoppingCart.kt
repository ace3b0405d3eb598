package com.pelvaza.giftstomensaccessory.ui.activity

import android.view.View
import android.widget.TextView
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.base.BaseActivity

/**
 * Opened by the screens of this app; shown here in its plainest form, its title.
 */
class ActShoppingCart : BaseActivity() {

    override fun setLayout(): View = TextView(this).apply { setText(R.string.shopping_cart) }

    override fun initView() = setTitle(R.string.shopping_cart)
}

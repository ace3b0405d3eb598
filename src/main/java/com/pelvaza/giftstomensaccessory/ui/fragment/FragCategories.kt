package com.pelvaza.giftstomensaccessory.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelvaza.giftstomensaccessory.R

/**
 * A bottom tab of ActMain, shown here in its plainest form: its title.
 */
class FragCategories : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setText(R.string.categories) }

    /**
     * Called when the tab is tapped again while shown: brings the tab's layout back into view.
     */
    fun showLayout() {
        view?.visibility = View.VISIBLE
    }
}

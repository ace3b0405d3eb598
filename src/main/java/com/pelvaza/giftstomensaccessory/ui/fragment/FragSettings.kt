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
class FragSettings : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setText(R.string.settings) }
}

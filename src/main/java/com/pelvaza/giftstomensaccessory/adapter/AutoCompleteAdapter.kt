/*
 * Backs an AutoCompleteTextView with a list of any item type. The full list stays in items, and
 * the adapter holds its own copy of it, which the filter clears and refills. Filtering matches the
 * typed text against name; publishResults swaps the matches into the copy, and getView labels each
 * row with name and sends a tap to click.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

/**
 * The list under an AutoCompleteTextView: shows the names that contain the typed text, and a tap
 * on a row hands that item to click.
 */
open class AutoCompleteAdapter<T : Any>(
    context: Context,
    private val items: ArrayList<T>,
    private val name: (T) -> String?,
    private val click: (T) -> Unit
) : ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, ArrayList(items)) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val item = getItem(position)!!
        // Replaces the default toString label with name; a null name leaves the row blank.
        view.text = name(item)
        view.setOnClickListener { click(item) }
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Searches items rather than the shown copy, so deleting typed letters brings rows
            // back. A null name counts as empty, and a null constraint keeps every item; e.g. "ph"
            // keeps "Delphi".
            val found = items.filter { name(it).orEmpty().contains(constraint ?: "", ignoreCase = true) }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            clear()
            addAll(results.values as List<T>)
            notifyDataSetChanged()
        }

        @Suppress("UNCHECKED_CAST")
        override fun convertResultToString(resultValue: Any?): CharSequence = name(resultValue as T).orEmpty()
    }
}

/*
 * Shows each description item as one plain text row from the platform's simple_list_item_1 layout.
 * The list is read at bind time, so changes appear only after the adapter is notified.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvaza.giftstomensaccessory.model.DescriptionItem

class DescriptionAdapter(private val list: ArrayList<DescriptionItem>) :
    RecyclerView.Adapter<DescriptionAdapter.ViewHolder>() {

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null description leaves the row blank.
        holder.view.text = list[position].description
    }
}

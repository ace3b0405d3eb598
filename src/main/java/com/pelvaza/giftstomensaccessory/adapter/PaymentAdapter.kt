/*
 * Lists payment methods as single-choice rows whose check mark mirrors each item's isSelect flag.
 * A tap rewrites every flag so that only the tapped row is selected, redraws all rows, and passes
 * the position with Constants.itemClick to itemClick.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvaza.giftstomensaccessory.model.PaymentData
import com.pelvaza.giftstomensaccessory.utils.Constants

/**
 * Payment methods, one selectable at a time: a tap selects that one alone and reports it.
 */
class PaymentAdapter(
    private val context: Context,
    private val list: ArrayList<PaymentData>,
    private val itemClick: (Int, String) -> Unit
) : RecyclerView.Adapter<PaymentAdapter.ViewHolder>() {

    class ViewHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.text = list[position].nameString
        // isSelect is nullable; comparing with true shows null as unchecked.
        holder.view.isChecked = list[position].isSelect == true
        holder.view.setOnClickListener {
            // Taken at tap time because rows can move after binding. If the row has left the
            // adapter it is -1, so no flag matches and every row ends up unchecked.
            val pos = holder.bindingAdapterPosition
            list.forEachIndexed { i, payment -> payment.isSelect = i == pos }
            notifyDataSetChanged()
            itemClick(pos, Constants.itemClick)
        }
    }
}

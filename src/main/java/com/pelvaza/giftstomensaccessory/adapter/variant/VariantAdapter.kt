/*
 * Shows one radio group per variant group and keeps one chosen value per group in selected,
 * indexed like variantList. Each bind rebuilds the row's buttons from selected; a tap stores the
 * value and sends a copy of all the choices to itemClick.
 */
package com.pelvaza.giftstomensaccessory.adapter.variant

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pelvaza.giftstomensaccessory.databinding.ItemVariantBinding
import com.pelvaza.giftstomensaccessory.model.VariantItem

/**
 * One row per variant group, one chosen value per group. The choice starts from variantName (the
 * values joined with "-"), else each group's first value; every new choice reports all of them.
 */
class VariantAdapter(
    private val variantList: ArrayList<VariantItem>,
    private val context: Context,
    variantName: String,
    private val itemClick: (ArrayList<String>) -> Unit
) : RecyclerView.Adapter<VariantAdapter.ViewHolder>() {

    /**
     * Splits variantName on "-" and keeps the part at the same index only if the group offers it.
     * Otherwise it takes the group's first value, or an empty string for a group with no values.
     * E.g. "Red-XL" with groups [Red, Blue] and [M, L] gives [Red, M].
     */
    private val selected = ArrayList(variantList.mapIndexed { i, group ->
        variantName.split("-").getOrNull(i)?.takeIf { group.value?.contains(it) == true }
            ?: group.value?.firstOrNull().orEmpty()
    })

    class ViewHolder(val binding: ItemVariantBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemVariantBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = variantList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvVariantName.text = variantList[position].name
        // Clears the buttons left from a recycled row before adding this group's.
        holder.binding.rgVariant.removeAllViews()
        variantList[position].value?.forEach { value ->
            holder.binding.rgVariant.addView(RadioButton(context).apply {
                id = View.generateViewId()
                text = value
                isChecked = value == selected[position]
                setOnClickListener {
                    selected[holder.bindingAdapterPosition] = value
                    // Sends a copy, so the receiver cannot change the adapter's choices.
                    itemClick(ArrayList(selected))
                }
            })
        }
    }
}

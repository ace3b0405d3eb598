/*
 * Autocomplete list of states, labelled and filtered by each state's name; a tap hands that state
 * to click.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import com.pelvaza.giftstomensaccessory.model.StateListData

class AutoCompleteStateAdapter(context: Context, list: ArrayList<StateListData>, click: (StateListData) -> Unit) :
    AutoCompleteAdapter<StateListData>(context, list, { it.name }, click)

/*
 * Autocomplete list of cities, labelled and filtered by each city's name; a tap hands that city to
 * click.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import com.pelvaza.giftstomensaccessory.model.CityListData

class AutoCompleteCityAdapter(context: Context, list: ArrayList<CityListData>, click: (CityListData) -> Unit) :
    AutoCompleteAdapter<CityListData>(context, list, { it.name }, click)

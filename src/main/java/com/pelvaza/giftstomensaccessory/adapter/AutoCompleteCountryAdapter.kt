/*
 * Autocomplete list of countries, labelled and filtered by each country's name; a tap hands that
 * country to click.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import com.pelvaza.giftstomensaccessory.model.CountryDataItem

class AutoCompleteCountryAdapter(context: Context, list: ArrayList<CountryDataItem>, click: (CountryDataItem) -> Unit) :
    AutoCompleteAdapter<CountryDataItem>(context, list, { it.name }, click)

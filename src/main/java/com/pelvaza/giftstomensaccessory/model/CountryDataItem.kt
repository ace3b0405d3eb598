/*
 * A country as the server sends it; the country autocomplete list labels it by name.
 */
package com.pelvaza.giftstomensaccessory.model

data class CountryDataItem(val id: Int? = null, val name: String? = null)

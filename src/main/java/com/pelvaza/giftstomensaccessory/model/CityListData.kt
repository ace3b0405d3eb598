/*
 * A city as the server sends it; the city autocomplete list labels it by name.
 */
package com.pelvaza.giftstomensaccessory.model

data class CityListData(val id: Int? = null, val name: String? = null)

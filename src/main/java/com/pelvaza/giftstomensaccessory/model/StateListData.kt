/*
 * A state as the server sends it; the state autocomplete list labels it by name.
 */
package com.pelvaza.giftstomensaccessory.model

data class StateListData(val id: Int? = null, val name: String? = null)

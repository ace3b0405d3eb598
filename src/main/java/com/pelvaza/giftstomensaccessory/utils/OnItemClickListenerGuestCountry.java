/*
 * Callback interface for guest country clicks, with a method name distinct from the plain country
 * callback.
 */
package com.pelvaza.giftstomensaccessory.utils;

import com.pelvaza.giftstomensaccessory.model.CountryDataItem;

public interface OnItemClickListenerGuestCountry {
    void onItemClickGuest(CountryDataItem countryDataItem);
}

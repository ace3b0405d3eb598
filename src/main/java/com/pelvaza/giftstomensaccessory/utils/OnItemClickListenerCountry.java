/*
 * Callback interface that hands a clicked CountryDataItem to whatever code implements it.
 */
package com.pelvaza.giftstomensaccessory.utils;

import com.pelvaza.giftstomensaccessory.model.CountryDataItem;

public interface OnItemClickListenerCountry {
    void onItemClick(CountryDataItem countryDataItem);
}

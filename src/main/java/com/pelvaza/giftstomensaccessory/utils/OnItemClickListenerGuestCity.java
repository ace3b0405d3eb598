/*
 * Callback interface for guest city clicks, separate from the city callback so both can be
 * implemented together.
 */
package com.pelvaza.giftstomensaccessory.utils;

import com.pelvaza.giftstomensaccessory.model.CityListData;

public interface OnItemClickListenerGuestCity {
    void onItemClickCityGuest(CityListData cityListDataItem);
}

/*
 * Callback interface that hands a clicked CityListData item to whatever code implements it.
 */
package com.pelvaza.giftstomensaccessory.utils;

import com.pelvaza.giftstomensaccessory.model.CityListData;

public interface OnItemClickListenerCity {
    void onItemClickCity(CityListData cityListDataItem);
}

/*
 * Callback interface that hands a clicked StateListData item to whatever code implements it.
 */
package com.pelvaza.giftstomensaccessory.utils;

import com.pelvaza.giftstomensaccessory.model.StateListData;

public interface OnItemClickListenerState {
    void onItemClickState(StateListData stateListDataItem);
}

/*
 * Callback interface that hands a clicked StateListData item to the guest-state handler.
 */
package com.pelvaza.giftstomensaccessory.utils;

import com.pelvaza.giftstomensaccessory.model.StateListData;

public interface OnItemClickListenerGuestState {
    void onItemClickStateGuest(StateListData stateListDataItem);
}

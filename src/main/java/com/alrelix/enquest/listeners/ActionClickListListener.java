package com.alrelix.enquest.listeners;

import com.alrelix.enquest.models.DispatchVoucherTypeList;

import java.util.List;

/**
 * Result of the sales order picker of a dispatch note: Activity.RESULT_OK with the ticked sales
 * orders, or -2 with null when it is closed without them.
 */
public interface ActionClickListListener {
    void onClick(int position, List<DispatchVoucherTypeList> salesOrders);
}

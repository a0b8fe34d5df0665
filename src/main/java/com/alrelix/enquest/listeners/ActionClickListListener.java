package com.alrelix.enquest.listeners;

import com.alrelix.enquest.models.DispatchVoucherTypeList;

import java.util.List;

/**
 * Callback that passes the clicked position along with the whole list that position indexes.
 */
public interface ActionClickListListener {
    void onClick(int position, List<DispatchVoucherTypeList> financialYearsList);
}

/*
 * Builds a CustomerDispatchDialog through the static factory rather than through fragment
 * arguments. The listener, isAdd, a new DispatchOrderDetail that holds only the store code, and
 * the type filter are written straight into inherited fields before the fragment is returned, so
 * all of them are set before any lifecycle method runs.
 */
package com.alrelix.enquest.dialogs;

import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.DispatchOrderDetail;
import com.alrelix.enquest.models.TypeList;

/**
 * Customer search for the dispatch report: the dispatch customer search, run in the logged-in
 * user's store for the voucher type chosen in the report filter ("0", all types, while none is
 * chosen). The listener gets -2 with null when cancel is tapped, and -1 with the chosen
 * CustomerList when a row is picked.
 */
public class CustomerDispatchReportDialog extends CustomerDispatchDialog {

    public static CustomerDispatchReportDialog newInstance(TypeList typeSelectList, ActionClickListener listener) {
        CustomerDispatchReportDialog fragment = new CustomerDispatchReportDialog();
        fragment.mListener = listener;
        fragment.isAdd = true;
        fragment.salesOrderDetail = new DispatchOrderDetail();
        // A user must be logged in when the dialog is created. The store code is copied at that
        // moment, so a later change of user does not reach a dialog that already exists.
        fragment.salesOrderDetail.setStoreCode(LoginController.getInstance().getLoggedInUser().getStoreCode());
        if (typeSelectList == null) {
            typeSelectList = new TypeList();
            typeSelectList.setValue("0");
        }
        fragment.typeSelectList = typeSelectList;
        return fragment;
    }
}

/*
 * Lists each server endpoint the app calls as an enum constant holding its relative path, and
 * getUrl returns that path with a leading slash. The constant names match those in RequestCode,
 * except that RequestCode has CallLogin where this enum has Login.
 */
package com.alrelix.enquest.api;

/**
 * Api url
 */
public class ApiList {

    /**
     * Each constant carries only a path; a new endpoint needs a constant here whose path has no
     * leading slash, because getUrl adds one.
     */
    public enum Enquest {

        // LOGIN
        Login("Login/LoginUser"),

        // SALES ORDER
        GetSalesOrderGrid("Sales/SalesOrder/GetSalesOrderGrid"),
        GetSalesOrderDetail("Sales/SalesOrder/GetSalesOrderDetail"),
        GetCustomerSelectList("Dropdown/GetCustomerSelectList"),
        GetPriceListSelectList("Dropdown/GetPriceListSelectList"),
        GetCustomerAddress("Sales/Customer/GetCustomerAddress"),
        GetCurrencySelectList("Dropdown/GetCurrencySelectList"),
        GetItemSelectList("Dropdown/GetItemSelectList"),
        GetUOMSelectList("DropDown/GetUOMSelectList"),
        GetTaxSelectList("Dropdown/GetTaxSelectList"),
        CalculateSingleRow("Sales/SalesOrder/CalculateSingleRow"),
        CalculateAllRow("Sales/SalesOrder/CalculateAllRow"),
        SaveSalesOrder("Sales/SalesOrder/SaveSalesOrder"),
        GetPriceListWiseItemRate("Sales/PriceList/GetPriceListWiseItemRate"),
        CustomerPopupSearchList("Popup/CustomerSearch/CustomerPopupSearchList"),
        StockItemPopupSearchList("Popup/StockItemSearch/StockItemPopupSearchList"),
        PriceListPopupSearchList("PriceListSearch/PriceListPopupSearchList"),
        GetPriceListWiseItemSummary("Sales/PriceList/GetPriceListWiseItemSummary"),


        // ITEM INQUIRY
        GetStockItemInquiry("Inventory/StockItem/GetStockItemInquiry"),
        StockItemInquiryPopupSearchList("Popup/StockItemSearch/StockItemInquiryPopupSearchList"),
        GetStockItemImage("Inventory/StockItem/GetStockItemImage"),

        //Ledger Inquiry
        LedgerInquiryPopupSearchList("Popup/LedgerSearch/LedgerInquiryPopupSearchList"),
        GetLedgerInquiry("Account/Ledger/GetLedgerInquiry"),

        //Outstanding Summary
        MyOutstandingPopupSearchList("Popup/AccountGroupSearch/MyOutstandingPopupSearchList"),
        GetMyOutstanding("Account/Ledger/GetMyOutstanding"),

        // Approval Sales order
        GetApprovalList("Common/GetApprovalList"),
        ApproveTransaction("Common/ApproveTransaction"),
        ApprovalVoucherTypePopupSearchList("Popup/VoucherTypeSearch/ApprovalVoucherTypePopupSearchList"),

        //Ageingsummary
        AgeingSummaryAcGroupPopupSearchList("PopUp/AccountGroupSearch/AgeingSummaryAcGroupPopupSearchList"),
        AgeingSummaryLedgerPopupSearchList("PopUp/LedgerSearch/AgeingSummaryLedgerPopupSearchList"),
        GetAgeingSummary("Account/Ledger/GetAgeingSummary"),
        HasAgeingSummaryViewRight("Account/Ledger/HasAgeingSummaryViewRight"),

        // Report
        CounterPopupSearchList("Popup/CounterSearch/CounterPopupSearchList"),
        /**
         * The constant name has a Get prefix that the path itself does not have.
         */
        GetTenderWiseSalesReport("Sales/SalesReport/TenderWiseSalesReport"),

        StorePopupSearchList("Popup/StoreSearch/StorePopupSearchList"),
        GetStockCategoryOrStockGroupSales("Sales/SalesReport/GetStockCategoryOrStockGroupSales"),
        GetStockCategoryOrStockGroupWiseItemSales("Sales/SalesReport/GetStockCategoryOrStockGroupWiseItemSales"),

        //dispatch note
        HasRight("Common/HasRight"),
        GetDispatchNoteGrid("Sales/DispatchNote/GetDispatchNoteGrid"),
        DispatchSalesOrderPopupSearchList("Popup/SalesOrderSearch/DispatchSalesOrderPopupSearchList"),
        GetDispatchNoteDetail("Sales/DispatchNote/GetDispatchNoteDetail"),
        SaveDispatchNote("Sales/DispatchNote/SaveDispatchNote"),
        GetDispatchNoteDetailForSalesOrders("Sales/DispatchNote/GetDispatchNoteDetailForSalesOrders"),
        DispatchDetailSalesOrderPopupSearchList("Popup/SalesOrderSearch/DispatchDetailSalesOrderPopupSearchList"),
        /**
         * Ends in the same CalculateAllRow segment as the sales-order constant but sits under
         * Sales/DispatchNote, so it is a different endpoint.
         */
        DispatchCalculateAllRow("Sales/DispatchNote/CalculateAllRow"),
        PrintTransaction("Common/PrintTransaction"),
        GetVoucherTypeSelectList("Dropdown/GetVoucherTypeSelectList"),
        GetDispatchNoteReport("Sales/DispatchNote/GetDispatchNoteReport");

        /**
         * Kept exactly as written, letter case included, so "DropDown/..." and "PopUp/..." differ
         * in case from the other "Dropdown/..." and "Popup/..." paths.
         */
        private final String URL;

        Enquest(String URL) {
            this.URL = URL;
        }


        /**
         * Built on each call: Login gives "/Login/LoginUser" and HasRight gives
         * "/Common/HasRight".
         */
        public String getUrl() {
            return "/" + URL;
        }
    }
}

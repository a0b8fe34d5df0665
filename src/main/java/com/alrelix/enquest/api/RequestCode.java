/*
 * Names each server request and the class its response is read into. Single objects use a plain
 * class and list responses use an array class. The constant names match ApiList.Enquest, except
 * CallLogin, where Enquest has Login. getLocalClass returns the stored class; getLocalType returns
 * the stored Type.
 */
package com.alrelix.enquest.api;

import com.alrelix.enquest.models.AccountGroupList;
import com.alrelix.enquest.models.AgeLedgerInquiry;
import com.alrelix.enquest.models.ApprovalList;
import com.alrelix.enquest.models.ApproveTransaction;
import com.alrelix.enquest.models.CalculateAllRow;
import com.alrelix.enquest.models.CalculateSingleRow;
import com.alrelix.enquest.models.CounterList;
import com.alrelix.enquest.models.CurrencyList;
import com.alrelix.enquest.models.CustomerAddress;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchNoteDetailForSalesOrders;
import com.alrelix.enquest.models.DispatchNoteReport;
import com.alrelix.enquest.models.DispatchOrderDetail;
import com.alrelix.enquest.models.DispatchOrderList;
import com.alrelix.enquest.models.DispatchSOList;
import com.alrelix.enquest.models.DispatchVoucherTypeList;
import com.alrelix.enquest.models.GroupWiseItemSales;
import com.alrelix.enquest.models.GroupWiseSales;
import com.alrelix.enquest.models.HasRight;
import com.alrelix.enquest.models.HasViewRight;
import com.alrelix.enquest.models.ItemInquiry;
import com.alrelix.enquest.models.ItemInquiryImage;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.models.LedgerInquiry;
import com.alrelix.enquest.models.LedgerInquiryMain;
import com.alrelix.enquest.models.Login;
import com.alrelix.enquest.models.MyOutstandingList;
import com.alrelix.enquest.models.MyOutstandingPopupSearchList;
import com.alrelix.enquest.models.OrderList;
import com.alrelix.enquest.models.PriceDialogList;
import com.alrelix.enquest.models.PriceList;
import com.alrelix.enquest.models.PriceListItemRate;
import com.alrelix.enquest.models.PriceListSummaryDetail;
import com.alrelix.enquest.models.PrintList;
import com.alrelix.enquest.models.SalesOrderDetail;
import com.alrelix.enquest.models.SaveDispatchNote;
import com.alrelix.enquest.models.SaveSalesOrder;
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.models.TaxList;
import com.alrelix.enquest.models.TenderWiseSales;
import com.alrelix.enquest.models.TypeList;
import com.alrelix.enquest.models.UOMList;
import com.alrelix.enquest.models.VoucherTypeList;

import java.lang.reflect.Type;

/**
 * Request code and url mapper
 */
public enum RequestCode {
    CallLogin(Login.class),
    /**
     * An array class literal marks a response that comes back as a list of models.
     */
    GetSalesOrderGrid(OrderList[].class),
    GetSalesOrderDetail(SalesOrderDetail.class),
    GetCustomerSelectList(CustomerList[].class),
    GetPriceListSelectList(PriceList[].class),
    GetCustomerAddress(CustomerAddress.class),
    GetCurrencySelectList(CurrencyList[].class),
    GetItemSelectList(ItemList[].class),
    GetUOMSelectList(UOMList[].class),
    GetTaxSelectList(TaxList[].class),
    CalculateSingleRow(CalculateSingleRow.class),
    CalculateAllRow(CalculateAllRow.class),
    SaveSalesOrder(SaveSalesOrder.class),
    GetPriceListWiseItemRate(PriceListItemRate.class),
    CustomerPopupSearchList(CustomerList[].class),
    StockItemPopupSearchList(ItemList[].class),
    PriceListPopupSearchList(PriceDialogList[].class),
    GetPriceListWiseItemSummary(PriceListSummaryDetail.class),

    //Item Inquiry
    GetStockItemInquiry(ItemInquiry.class),
    StockItemInquiryPopupSearchList(ItemList[].class),
    GetStockItemImage(ItemInquiryImage.class),

    //Ledger Inquiry
    LedgerInquiryPopupSearchList(LedgerInquiry[].class),
    GetLedgerInquiry(LedgerInquiryMain.class),

    //Outstanding Summary
    MyOutstandingPopupSearchList(MyOutstandingPopupSearchList[].class),
    GetMyOutstanding(MyOutstandingList[].class),

    // Approval Sales Order
    GetApprovalList(ApprovalList[].class),
    ApproveTransaction(ApproveTransaction.class),
    ApprovalVoucherTypePopupSearchList(VoucherTypeList[].class),

    //Ageing summary
    AgeingSummaryAcGroupPopupSearchList(AccountGroupList[].class),
    AgeingSummaryLedgerPopupSearchList(AgeLedgerInquiry[].class),
    /**
     * The ageing summary response maps to the Manage wrapper itself rather than a separate model.
     */
    GetAgeingSummary(Manage.class),
    HasAgeingSummaryViewRight(HasViewRight.class),

    CounterPopupSearchList(CounterList[].class),
    GetTenderWiseSalesReport(TenderWiseSales[].class),
    StorePopupSearchList(StoreList[].class),
    GetStockCategoryOrStockGroupSales(GroupWiseSales.class),
    GetStockCategoryOrStockGroupWiseItemSales(GroupWiseItemSales.class),
    HasRight(HasRight.class),

    GetDispatchNoteGrid(DispatchOrderList[].class),
    DispatchSalesOrderPopupSearchList(DispatchVoucherTypeList[].class),
    GetDispatchNoteDetail(DispatchOrderDetail.class),
    SaveDispatchNote(SaveDispatchNote.class),
    GetDispatchNoteDetailForSalesOrders(DispatchNoteDetailForSalesOrders.class),
    DispatchDetailSalesOrderPopupSearchList(DispatchSOList[].class),
    /**
     * Shares CalculateAllRow.class with CalculateAllRow, so both requests yield the same response
     * model.
     */
    DispatchCalculateAllRow(CalculateAllRow.class),
    PrintTransaction(PrintList[].class),
    GetVoucherTypeSelectList(TypeList[].class),
    GetDispatchNoteReport(DispatchNoteReport[].class);

    private Class<?> localClass = null;
    /**
     * Only the Type constructor sets this. Every constant passes a class literal, and Java chooses
     * the more specific Class<?> constructor for it, so getLocalType returns null for all of them.
     */
    private Type localType = null;

    RequestCode(Class<?> localClass) {
        this.localClass = localClass;
    }

    /**
     * localClass is set to the runtime class of the passed Type object, as returned by getClass().
     */
    RequestCode(Type localType) {
        this.localType = localType;
        this.localClass = localType.getClass();
    }

    /**
     * Returns the class given to the constructor, e.g. OrderList[].class for GetSalesOrderGrid.
     */
    public Class<?> getLocalClass() {
        return this.localClass;
    }

    public Type getLocalType() {
        return this.localType;
    }
}

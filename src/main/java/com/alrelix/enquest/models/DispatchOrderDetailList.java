/*
 * Holds one line of a dispatch order as a mutable bean: company, dispatch, item, unit, store,
 * godown and tax codes with their names, the quantities, rates and amounts, three WB weights and
 * the linked sales order. Each private field is read and written only through its own getter and
 * setter, and none of them validates, rounds or recomputes anything, so a value read back is
 * exactly the one last stored. toString joins every field into one line for logging.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class DispatchOrderDetailList {
    /**
     * RefNo, LinkLineCode, MapRefNo and RefDispatchDetailCode are Strings, so they keep their text
     * exactly as given, leading zeros included, and are never parsed here.
     */
    private String RefNo;
    private String LinkLineCode;
    /**
     * The F-prefixed amounts are independent fields and no setter derives one from another, so a
     * caller that changes FAmount or a discount must also set FLineNetAmount and the tax amounts
     * itself to keep the line consistent.
     */
    private BigDecimal FLineTaxAmount;
    private BigDecimal FLineDiscountAmount;
    private BigDecimal LineDiscountPercent;
    /**
     * The three voucher discount values sit side by side, and nothing here checks any relation
     * among the amount, its tax and its net.
     */
    private BigDecimal FLineVoucherDiscountAmount;
    private BigDecimal FLineVoucherDiscountTaxAmount;
    private BigDecimal FLineVoucherDiscountNetAmount;
    /**
     * Int codes start at 0 when never set, which a caller cannot tell apart from a code
     * deliberately set to 0, while String and BigDecimal fields start at null.
     */
    private int CoCode;
    private int DispatchCode;
    private int DispatchDetailCode;
    private String PartNo;
    private int ItemCode;
    private String ItemName;
    private int UOMCode;
    private String UOMSymbol;
    private int StoreCode;
    private String StoreName;
    private int GoDownCode;
    private String GoDownName;
    private int TaxCode;
    private String TaxShortCode;
    /**
     * NoOfDecimals is only stored; nothing in this class rounds or scales SOQty, Qty, FRate or any
     * amount with it, so a caller must apply it when formatting.
     */
    private int NoOfDecimals;
    /**
     * SOQty and Qty are kept apart, with no check that one stays within the other.
     */
    private BigDecimal SOQty;
    private BigDecimal FRate;
    private BigDecimal FAmount;
    private BigDecimal FLineNetAmount;
    private BigDecimal Qty;
    private int InvoiceTrackType;
    /**
     * RefDispatchDetailCode is a String while DispatchDetailCode is an int, so matching them needs
     * a conversion, e.g. 15 against "15".
     */
    private String RefDispatchDetailCode;
    /**
     * The three WB weights are ints, so only whole values can be held, and WBNetWeight is never
     * computed here: with first 1200 and second 400 it stays 0 until setWBNetWeight(800) is
     * called.
     */
    private int WBFirstWeight;
    private int WBSecondWeight;
    private int WBNetWeight;
    private String MapRefNo;
    private int SalesOrderCode;
    private String SalesOrderNumber;
    private int iLineNo;
    private int SoRateType;
    private BigDecimal TaxRate;

    /**
     * Getters hand back the stored reference, but BigDecimal and String are immutable, so a caller
     * cannot alter this line through what it receives.
     */
    public String getRefNo() {
        return RefNo;
    }

    /**
     * Setters assign with no null or range check, so passing null clears a String or BigDecimal
     * field, and a negative Qty or rate is kept as is.
     */
    public void setRefNo(String RefNo) {
        this.RefNo = RefNo;
    }

    public String getLinkLineCode() {
        return LinkLineCode;
    }

    public void setLinkLineCode(String LinkLineCode) {
        this.LinkLineCode = LinkLineCode;
    }

    public BigDecimal getFLineTaxAmount() {
        return FLineTaxAmount;
    }

    public void setFLineTaxAmount(BigDecimal FLineTaxAmount) {
        this.FLineTaxAmount = FLineTaxAmount;
    }

    /**
     * SoRateType and TaxRate are plain stored values, and TaxRate is never applied to FAmount to
     * produce FLineTaxAmount anywhere in this class.
     */
    public int getSoRateType() {
        return SoRateType;
    }

    public void setSoRateType(int SoRateType) {
        this.SoRateType = SoRateType;
    }

    public BigDecimal getTaxRate() {
        return TaxRate;
    }

    public void setTaxRate(BigDecimal TaxRate) {
        this.TaxRate = TaxRate;
    }

    public BigDecimal getFLineDiscountAmount() {
        return FLineDiscountAmount;
    }

    public void setFLineDiscountAmount(BigDecimal FLineDiscountAmount) {
        this.FLineDiscountAmount = FLineDiscountAmount;
    }

    public BigDecimal getLineDiscountPercent() {
        return LineDiscountPercent;
    }

    public void setLineDiscountPercent(BigDecimal LineDiscountPercent) {
        this.LineDiscountPercent = LineDiscountPercent;
    }

    public int getCoCode() {
        return CoCode;
    }

    public void setCoCode(int CoCode) {
        this.CoCode = CoCode;
    }

    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String PartNo) {
        this.PartNo = PartNo;
    }

    public int getItemCode() {
        return ItemCode;
    }

    public void setItemCode(int ItemCode) {
        this.ItemCode = ItemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public int getUOMCode() {
        return UOMCode;
    }

    public void setUOMCode(int UOMCode) {
        this.UOMCode = UOMCode;
    }

    public String getUOMSymbol() {
        return UOMSymbol;
    }

    public void setUOMSymbol(String UOMSymbol) {
        this.UOMSymbol = UOMSymbol;
    }

    public int getStoreCode() {
        return StoreCode;
    }

    public void setStoreCode(int StoreCode) {
        this.StoreCode = StoreCode;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String StoreName) {
        this.StoreName = StoreName;
    }

    public int getGoDownCode() {
        return GoDownCode;
    }

    public void setGoDownCode(int GoDownCode) {
        this.GoDownCode = GoDownCode;
    }

    public String getGoDownName() {
        return GoDownName;
    }

    public void setGoDownName(String GoDownName) {
        this.GoDownName = GoDownName;
    }

    public int getTaxCode() {
        return TaxCode;
    }

    public void setTaxCode(int TaxCode) {
        this.TaxCode = TaxCode;
    }

    public String getTaxShortCode() {
        return TaxShortCode;
    }

    public void setTaxShortCode(String TaxShortCode) {
        this.TaxShortCode = TaxShortCode;
    }

    public int getNoOfDecimals() {
        return NoOfDecimals;
    }

    public void setNoOfDecimals(int NoOfDecimals) {
        this.NoOfDecimals = NoOfDecimals;
    }

    public BigDecimal getSOQty() {
        return SOQty;
    }

    public void setSOQty(BigDecimal SOQty) {
        this.SOQty = SOQty;
    }

    public BigDecimal getFRate() {
        return FRate;
    }

    public void setFRate(BigDecimal FRate) {
        this.FRate = FRate;
    }

    public BigDecimal getFAmount() {
        return FAmount;
    }

    public void setFAmount(BigDecimal FAmount) {
        this.FAmount = FAmount;
    }

    public BigDecimal getFLineNetAmount() {
        return FLineNetAmount;
    }

    public void setFLineNetAmount(BigDecimal FLineNetAmount) {
        this.FLineNetAmount = FLineNetAmount;
    }

    /**
     * DispatchCode and DispatchDetailCode are plain ints, and nothing here keeps them unique.
     */
    public int getDispatchCode() {
        return DispatchCode;
    }

    public void setDispatchCode(int DispatchCode) {
        this.DispatchCode = DispatchCode;
    }

    public int getDispatchDetailCode() {
        return DispatchDetailCode;
    }

    public void setDispatchDetailCode(int DispatchDetailCode) {
        this.DispatchDetailCode = DispatchDetailCode;
    }

    public BigDecimal getQty() {
        return Qty;
    }

    public void setQty(BigDecimal Qty) {
        this.Qty = Qty;
    }

    /**
     * SalesOrderCode and SalesOrderNumber are set separately, so they can disagree unless the
     * caller updates both together.
     */
    public int getSalesOrderCode() {
        return SalesOrderCode;
    }

    public void setSalesOrderCode(int SalesOrderCode) {
        this.SalesOrderCode = SalesOrderCode;
    }

    public String getSalesOrderNumber() {
        return SalesOrderNumber;
    }

    public void setSalesOrderNumber(String SalesOrderNumber) {
        this.SalesOrderNumber = SalesOrderNumber;
    }

    public int getInvoiceTrackType() {
        return InvoiceTrackType;
    }

    public void setInvoiceTrackType(int InvoiceTrackType) {
        this.InvoiceTrackType = InvoiceTrackType;
    }

    public String getRefDispatchDetailCode() {
        return RefDispatchDetailCode;
    }

    public void setRefDispatchDetailCode(String RefDispatchDetailCode) {
        this.RefDispatchDetailCode = RefDispatchDetailCode;
    }

    public int getWBFirstWeight() {
        return WBFirstWeight;
    }

    public void setWBFirstWeight(int WBFirstWeight) {
        this.WBFirstWeight = WBFirstWeight;
    }

    public int getWBSecondWeight() {
        return WBSecondWeight;
    }

    public void setWBSecondWeight(int WBSecondWeight) {
        this.WBSecondWeight = WBSecondWeight;
    }

    public int getWBNetWeight() {
        return WBNetWeight;
    }

    public void setWBNetWeight(int WBNetWeight) {
        this.WBNetWeight = WBNetWeight;
    }

    public String getMapRefNo() {
        return MapRefNo;
    }

    public void setMapRefNo(String MapRefNo) {
        this.MapRefNo = MapRefNo;
    }

    /**
     * The accessor names keep the lowercase i right after get and set, so bean introspection
     * reports a property named iLineNo.
     */
    public int getiLineNo() {
        return iLineNo;
    }

    public void setiLineNo(int iLineNo) {
        this.iLineNo = iLineNo;
    }

    /**
     * These three setters are independent, so updating the voucher discount amount does not
     * refresh its tax or net value.
     */
    public BigDecimal getFLineVoucherDiscountAmount() {
        return FLineVoucherDiscountAmount;
    }

    public void setFLineVoucherDiscountAmount(BigDecimal FLineVoucherDiscountAmount) {
        this.FLineVoucherDiscountAmount = FLineVoucherDiscountAmount;
    }

    public BigDecimal getFLineVoucherDiscountTaxAmount() {
        return FLineVoucherDiscountTaxAmount;
    }

    public void setFLineVoucherDiscountTaxAmount(BigDecimal FLineVoucherDiscountTaxAmount) {
        this.FLineVoucherDiscountTaxAmount = FLineVoucherDiscountTaxAmount;
    }

    public BigDecimal getFLineVoucherDiscountNetAmount() {
        return FLineVoucherDiscountNetAmount;
    }

    public void setFLineVoucherDiscountNetAmount(BigDecimal FLineVoucherDiscountNetAmount) {
        this.FLineVoucherDiscountNetAmount = FLineVoucherDiscountNetAmount;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation: String fields are wrapped in single quotes and
        // numbers are not, so a null RefNo prints as RefNo='null' while a null FRate prints as
        // FRate=null. Fields appear in a different order from their declarations, with SoRateType
        // and TaxRate right after FLineTaxAmount, and a new field shows up here only if it is
        // added by hand.
        return "DispatchOrderDetailList{" +
                "RefNo='" + RefNo + '\'' +
                ", LinkLineCode='" + LinkLineCode + '\'' +
                ", FLineTaxAmount=" + FLineTaxAmount +
                ", SoRateType=" + SoRateType +
                ", TaxRate=" + TaxRate +
                ", FLineDiscountAmount=" + FLineDiscountAmount +
                ", LineDiscountPercent=" + LineDiscountPercent +
                ", CoCode=" + CoCode +
                ", DispatchCode=" + DispatchCode +
                ", DispatchDetailCode=" + DispatchDetailCode +
                ", PartNo='" + PartNo + '\'' +
                ", ItemCode=" + ItemCode +
                ", ItemName='" + ItemName + '\'' +
                ", UOMCode=" + UOMCode +
                ", UOMSymbol='" + UOMSymbol + '\'' +
                ", StoreCode=" + StoreCode +
                ", StoreName='" + StoreName + '\'' +
                ", GoDownCode=" + GoDownCode +
                ", GoDownName='" + GoDownName + '\'' +
                ", TaxCode=" + TaxCode +
                ", TaxShortCode='" + TaxShortCode + '\'' +
                ", NoOfDecimals=" + NoOfDecimals +
                ", SOQty=" + SOQty +
                ", FRate=" + FRate +
                ", FAmount=" + FAmount +
                ", FLineNetAmount=" + FLineNetAmount +
                ", Qty=" + Qty +
                ", InvoiceTrackType=" + InvoiceTrackType +
                ", RefDispatchDetailCode='" + RefDispatchDetailCode + '\'' +
                ", WBFirstWeight=" + WBFirstWeight +
                ", WBSecondWeight=" + WBSecondWeight +
                ", WBNetWeight=" + WBNetWeight +
                ", MapRefNo='" + MapRefNo + '\'' +
                ", SalesOrderCode=" + SalesOrderCode +
                ", SalesOrderNumber='" + SalesOrderNumber + '\'' +
                ", iLineNo=" + iLineNo +
                ", FLineVoucherDiscountAmount=" + FLineVoucherDiscountAmount +
                ", FLineVoucherDiscountTaxAmount=" + FLineVoucherDiscountTaxAmount +
                ", FLineVoucherDiscountNetAmount=" + FLineVoucherDiscountNetAmount +
                '}';
    }
}

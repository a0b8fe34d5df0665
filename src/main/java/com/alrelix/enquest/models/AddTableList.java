/*
 * Holds one line of an order being built: the chosen item, unit and tax objects, the quantity,
 * rate, discount and amount, plus codes tying it to a sales order, store, godown, reference and
 * dispatch rows, and three weight values. Every member is a plain field with a getter and setter,
 * and nothing is computed or checked here. Related values such as qty, rate and FAmount, or the
 * three weights, stay consistent only if callers set them that way. Unset ints read 0 and unset
 * objects read null.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

//Take Order Item Details
public class AddTableList {
    /**
     * Nested model objects are held by reference, and the getters hand back the same instances, so
     * edits made through them change this line.
     */
    private ItemList itemList;
    private UOMList uomList;
    private TaxList taxList;
    /**
     * qty and rate are BigDecimal, so decimal quantities keep exact values (for example, 0.1 plus
     * 0.2 gives exactly 0.3); both are null until set.
     */
    private BigDecimal qty,rate;
    /**
     * discount is text, unlike the other amounts, so any numeric use needs parsing by the caller,
     * which must also handle a null or empty value.
     */
    private String discount;
    /**
     * FAmount is stored as given; this class does not derive it from qty, rate or discount.
     */
    private BigDecimal FAmount;
    private int SalesOrderDetailCode;
    /**
     * The per-line calculation result is held alongside its inputs, and setting qty or rate does
     * not refresh it.
     */
    private CalculateSingleRow calculateSingleRow;
    private int CoCode;
    private int SalesOrderCode;
    private int StoreCode;
    private String StoreName;
    private int GoDownCode;
    private String GoDownName;
    /**
     * NoOfDecimals is only stored; nothing in this class uses it to round qty, rate or FAmount.
     */
    private int NoOfDecimals;
    /**
     * The lowercase i gives accessors named getiLineNo and setiLineNo, so code that looks them up
     * by bean name must use that exact spelling.
     */
    private int iLineNo;
    private int SoRateType;
    /**
     * TaxRate is an int, so a fractional rate such as 12.5 cannot be held here.
     */
    private int TaxRate;
    private String RefNo;
    /**
     * LinkLineCode and RefDispatchDetailCode are held as strings, unlike the int codes, so any
     * numeric comparison needs parsing first.
     */
    private String LinkLineCode;
    private int InvoiceTrackType;
    private String RefDispatchDetailCode;
    /**
     * WBNetWeight is kept separately and is not computed from WBFirstWeight and WBSecondWeight;
     * with readings of 5000 and 2000, the net stays 0 until it is set.
     */
    private int WBFirstWeight;
    private int WBSecondWeight;
    private int WBNetWeight;
    private String MapRefNo;
    private DispatchSOList dispatchSOList;

    public DispatchSOList getDispatchSOList() {
        return dispatchSOList;
    }

    public void setDispatchSOList(DispatchSOList dispatchSOList) {
        this.dispatchSOList = dispatchSOList;
    }

    public int getInvoiceTrackType() {
        return InvoiceTrackType;
    }

    public void setInvoiceTrackType(int invoiceTrackType) {
        InvoiceTrackType = invoiceTrackType;
    }

    public String getRefDispatchDetailCode() {
        return RefDispatchDetailCode;
    }

    public void setRefDispatchDetailCode(String refDispatchDetailCode) {
        RefDispatchDetailCode = refDispatchDetailCode;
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

    public void setMapRefNo(String mapRefNo) {
        MapRefNo = mapRefNo;
    }

    public String getRefNo() {
        return RefNo;
    }

    public void setRefNo(String refNo) {
        RefNo = refNo;
    }

    public String getLinkLineCode() {
        return LinkLineCode;
    }

    public void setLinkLineCode(String linkLineCode) {
        LinkLineCode = linkLineCode;
    }

    public int getTaxRate() {
        return TaxRate;
    }

    public void setTaxRate(int taxRate) {
        TaxRate = taxRate;
    }

    public int getSoRateType() {
        return SoRateType;
    }

    public void setSoRateType(int soRateType) {
        SoRateType = soRateType;
    }

    public ItemList getItemList() {
        return itemList;
    }

    public void setItemList(ItemList itemList) {
        this.itemList = itemList;
    }

    public UOMList getUomList() {
        return uomList;
    }

    public void setUomList(UOMList uomList) {
        this.uomList = uomList;
    }

    public TaxList getTaxList() {
        return taxList;
    }

    public void setTaxList(TaxList taxList) {
        this.taxList = taxList;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public BigDecimal getFAmount() {
        return FAmount;
    }

    public void setFAmount(BigDecimal FAmount) {
        this.FAmount = FAmount;
    }

    public CalculateSingleRow getCalculateSingleRow() {
        return calculateSingleRow;
    }

    public void setCalculateSingleRow(CalculateSingleRow calculateSingleRow) {
        this.calculateSingleRow = calculateSingleRow;
    }

    public int getSalesOrderDetailCode() {
        return SalesOrderDetailCode;
    }

    public void setSalesOrderDetailCode(int salesOrderDetailCode) {
        SalesOrderDetailCode = salesOrderDetailCode;
    }

    public int getCoCode() {
        return CoCode;
    }

    public void setCoCode(int coCode) {
        CoCode = coCode;
    }

    public int getSalesOrderCode() {
        return SalesOrderCode;
    }

    public void setSalesOrderCode(int salesOrderCode) {
        SalesOrderCode = salesOrderCode;
    }

    public int getStoreCode() {
        return StoreCode;
    }

    public void setStoreCode(int storeCode) {
        StoreCode = storeCode;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public int getGoDownCode() {
        return GoDownCode;
    }

    public String getGoDownName() {
        return GoDownName;
    }

    public void setGoDownName(String goDownName) {
        GoDownName = goDownName;
    }

    public void setGoDownCode(int goDownCode) {
        GoDownCode = goDownCode;
    }

    public int getNoOfDecimals() {
        return NoOfDecimals;
    }

    public void setNoOfDecimals(int noOfDecimals) {
        NoOfDecimals = noOfDecimals;
    }

    public int getiLineNo() {
        return iLineNo;
    }

    public void setiLineNo(int iLineNo) {
        this.iLineNo = iLineNo;
    }

    /**
     * Prints all 28 fields in an order that differs from declaration, quoting the strings and
     * printing null as null; nested objects use their own toString, so their output appears
     * inline.
     */
    @Override
    public String toString() {
        return "AddTableList{" +
                "itemList=" + itemList +
                ", uomList=" + uomList +
                ", taxList=" + taxList +
                ", qty=" + qty +
                ", rate=" + rate +
                ", discount='" + discount + '\'' +
                ", FAmount=" + FAmount +
                ", SoRateType=" + SoRateType +
                ", TaxRate=" + TaxRate +
                ", SalesOrderDetailCode=" + SalesOrderDetailCode +
                ", calculateSingleRow=" + calculateSingleRow +
                ", RefNo='" + RefNo + '\'' +
                ", LinkLineCode='" + LinkLineCode + '\'' +
                ", InvoiceTrackType=" + InvoiceTrackType +
                ", RefDispatchDetailCode='" + RefDispatchDetailCode + '\'' +
                ", WBFirstWeight=" + WBFirstWeight +
                ", WBSecondWeight=" + WBSecondWeight +
                ", WBNetWeight=" + WBNetWeight +
                ", MapRefNo='" + MapRefNo + '\'' +
                ", dispatchSOList=" + dispatchSOList +
                ", iLineNo=" + iLineNo +
                ", CoCode=" + CoCode +
                ", SalesOrderCode=" + SalesOrderCode +
                ", StoreCode=" + StoreCode +
                ", StoreName='" + StoreName + '\'' +
                ", GoDownCode=" + GoDownCode +
                ", GoDownName='" + GoDownName + '\'' +
                ", NoOfDecimals=" + NoOfDecimals +
                '}';
    }
}

/*
 * Holds nineteen values for a single detail row as a mutable bean. These are int codes such as
 * CoCode, DispatchCode, ItemCode and SalesOrderCode; String fields such as PartNo, ItemName,
 * UOMSymbol and MapRefNo; and the BigDecimal fields TaxRate, LineDiscountPercent, Qty and FRate.
 * Several of these share names and types with fields of CalculateSingleRow, but nothing here
 * copies values between the two, and the quantity is named Qty here where CalculateSingleRow uses
 * SoQty.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

/**
 * Each instance is a single row even though the type name ends in List; lists of these rows are
 * held by DispatchNoteDetailForSalesOrders.
 */
public class DispatchNoteDetailList {
    private int CoCode;
    private int DispatchCode;
    private int DispatchDetailCode;
    /**
     * Unlike the other fields, this one starts in lower case, so its accessors are getiLineNo and
     * setiLineNo and the bean property name is iLineNo.
     */
    private int iLineNo;
    private String PartNo;
    private int ItemCode;
    private String ItemName;
    private int UOMCode;
    private String UOMSymbol;
    private int TaxCode;
    private String TaxShortCode;
    /**
     * TaxRate, LineDiscountPercent, Qty and FRate start as null, while the int codes start at 0. A
     * caller that invokes a BigDecimal method on an unset one gets a NullPointerException.
     */
    private BigDecimal TaxRate;
    private int SoRateType;
    private BigDecimal LineDiscountPercent;
    private BigDecimal Qty;
    private BigDecimal FRate;
    private String MapRefNo;
    private int SalesOrderCode;
    private String SalesOrderNumber;

    public int getCoCode() {
        return CoCode;
    }

    public void setCoCode(int coCode) {
        CoCode = coCode;
    }

    public int getDispatchCode() {
        return DispatchCode;
    }

    public void setDispatchCode(int dispatchCode) {
        DispatchCode = dispatchCode;
    }

    public int getDispatchDetailCode() {
        return DispatchDetailCode;
    }

    public void setDispatchDetailCode(int dispatchDetailCode) {
        DispatchDetailCode = dispatchDetailCode;
    }

    public int getiLineNo() {
        return iLineNo;
    }

    public void setiLineNo(int iLineNo) {
        this.iLineNo = iLineNo;
    }

    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String partNo) {
        PartNo = partNo;
    }

    public int getItemCode() {
        return ItemCode;
    }

    public void setItemCode(int itemCode) {
        ItemCode = itemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    /**
     * The property name stays UOMCode under JavaBeans rules because its first two letters are
     * capitals, while getTaxCode gives taxCode.
     */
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

    public int getTaxCode() {
        return TaxCode;
    }

    public void setTaxCode(int taxCode) {
        TaxCode = taxCode;
    }

    public String getTaxShortCode() {
        return TaxShortCode;
    }

    public void setTaxShortCode(String taxShortCode) {
        TaxShortCode = taxShortCode;
    }

    public BigDecimal getTaxRate() {
        return TaxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        TaxRate = taxRate;
    }

    public int getSoRateType() {
        return SoRateType;
    }

    public void setSoRateType(int soRateType) {
        SoRateType = soRateType;
    }

    public BigDecimal getLineDiscountPercent() {
        return LineDiscountPercent;
    }

    public void setLineDiscountPercent(BigDecimal lineDiscountPercent) {
        LineDiscountPercent = lineDiscountPercent;
    }

    public BigDecimal getQty() {
        return Qty;
    }

    public void setQty(BigDecimal qty) {
        Qty = qty;
    }

    public BigDecimal getFRate() {
        return FRate;
    }

    public void setFRate(BigDecimal FRate) {
        this.FRate = FRate;
    }

    public String getMapRefNo() {
        return MapRefNo;
    }

    public void setMapRefNo(String mapRefNo) {
        MapRefNo = mapRefNo;
    }

    public int getSalesOrderCode() {
        return SalesOrderCode;
    }

    public void setSalesOrderCode(int salesOrderCode) {
        SalesOrderCode = salesOrderCode;
    }

    public String getSalesOrderNumber() {
        return SalesOrderNumber;
    }

    public void setSalesOrderNumber(String salesOrderNumber) {
        SalesOrderNumber = salesOrderNumber;
    }

    @Override
    public String toString() {
        // Every field is printed in declaration order. String fields are quoted and numeric ones
        // are not. BigDecimal values use their own toString, so a Qty of 2.50 keeps its trailing
        // zero and prints as 2.50.
        return "DispatchNoteDetailList{" +
                "CoCode=" + CoCode +
                ", DispatchCode=" + DispatchCode +
                ", DispatchDetailCode=" + DispatchDetailCode +
                ", iLineNo=" + iLineNo +
                ", PartNo='" + PartNo + '\'' +
                ", ItemCode=" + ItemCode +
                ", ItemName='" + ItemName + '\'' +
                ", UOMCode=" + UOMCode +
                ", UOMSymbol='" + UOMSymbol + '\'' +
                ", TaxCode=" + TaxCode +
                ", TaxShortCode='" + TaxShortCode + '\'' +
                ", TaxRate=" + TaxRate +
                ", SoRateType=" + SoRateType +
                ", LineDiscountPercent=" + LineDiscountPercent +
                ", Qty=" + Qty +
                ", FRate=" + FRate +
                ", MapRefNo='" + MapRefNo + '\'' +
                ", SalesOrderCode=" + SalesOrderCode +
                ", SalesOrderNumber='" + SalesOrderNumber + '\'' +
                '}';
    }
}

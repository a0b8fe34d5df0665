/*
 * Holds one item line in a category or group sales breakdown, keyed by a part number and item name
 * and carrying BigDecimal quantity, subtotal, tax and gross. Each field is only stored and
 * returned by its getter and setter pair, with no validation or arithmetic.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class StockCategoryOrStockGroupWiseItemSalesDetailList {

    /**
     * PartNo and ItemName start as null until set.
     */
    private String PartNo;
    private String ItemName;
    private BigDecimal Qty;
    private BigDecimal Subtotal;
    private BigDecimal Tax;
    private BigDecimal Gross;

    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String partNo) {
        PartNo = partNo;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public BigDecimal getQty() {
        return Qty;
    }

    public void setQty(BigDecimal qty) {
        Qty = qty;
    }

    public BigDecimal getSubtotal() {
        return Subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        Subtotal = subtotal;
    }

    public BigDecimal getTax() {
        return Tax;
    }

    public void setTax(BigDecimal tax) {
        Tax = tax;
    }

    public BigDecimal getGross() {
        return Gross;
    }

    public void setGross(BigDecimal gross) {
        Gross = gross;
    }

    /**
     * Text fields are wrapped in single quotes and amounts printed bare, so an unset name shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "StockCategoryOrStockGroupWiseItemSalesDetailList{" +
                "PartNo='" + PartNo + '\'' +
                ", ItemName='" + ItemName + '\'' +
                ", Qty=" + Qty +
                ", Subtotal=" + Subtotal +
                ", Tax=" + Tax +
                ", Gross=" + Gross +
                '}';
    }
}

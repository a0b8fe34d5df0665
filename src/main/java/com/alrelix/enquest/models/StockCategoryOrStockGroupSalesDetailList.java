/*
 * Holds one row of sales figures for a stock category or stock group: an int code, a name, and
 * BigDecimal quantity, subtotal, tax and gross values, each read and written through a plain
 * getter and setter pair. Nothing is computed here; every value is whatever the caller last set.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class StockCategoryOrStockGroupSalesDetailList {

    /**
     * Primitive int, so an unset code reads as 0 rather than null.
     */
    private int StockCategoryOrStockGroupCode;
    private String StockCategoryOrStockGroupName;
    /**
     * The four BigDecimal amounts start as null and stay null until set; no relation between
     * Subtotal, Tax and Gross is checked.
     */
    private BigDecimal Qty;
    private BigDecimal Subtotal;
    private BigDecimal Tax;
    private BigDecimal Gross;

    public int getStockCategoryOrStockGroupCode() {
        return StockCategoryOrStockGroupCode;
    }

    public void setStockCategoryOrStockGroupCode(int stockCategoryOrStockGroupCode) {
        StockCategoryOrStockGroupCode = stockCategoryOrStockGroupCode;
    }

    public String getStockCategoryOrStockGroupName() {
        return StockCategoryOrStockGroupName;
    }

    public void setStockCategoryOrStockGroupName(String stockCategoryOrStockGroupName) {
        StockCategoryOrStockGroupName = stockCategoryOrStockGroupName;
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
     * Only the name is wrapped in single quotes; a null amount prints as null.
     */
    @Override
    public String toString() {
        return "StockCategoryOrStockGroupSalesDetailList{" +
                "StockCategoryOrStockGroupCode=" + StockCategoryOrStockGroupCode +
                ", StockCategoryOrStockGroupName='" + StockCategoryOrStockGroupName + '\'' +
                ", Qty=" + Qty +
                ", Subtotal=" + Subtotal +
                ", Tax=" + Tax +
                ", Gross=" + Gross +
                '}';
    }
}

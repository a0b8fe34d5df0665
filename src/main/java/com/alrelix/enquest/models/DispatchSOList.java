/*
 * Holds one sales order row for a dispatch: its code, number, map reference, and two BigDecimal
 * quantities, set and read through plain accessors.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class DispatchSOList {
    private int SalesOrderCode;
    private String SalesOrderNumber;
    private String MapRefNo;
    /**
     * Qty and DisQty are stored separately and no remaining amount is derived: with Qty 10 and
     * DisQty 4, a caller that wants 6 must subtract itself.
     */
    private BigDecimal Qty;
    private BigDecimal DisQty;

    public int getSalesOrderCode() {
        return SalesOrderCode;
    }

    /**
     * The lowercase parameters do not shadow the capitalised fields, so assigning without this
     * still sets the field.
     */
    public void setSalesOrderCode(int salesOrderCode) {
        SalesOrderCode = salesOrderCode;
    }

    public String getSalesOrderNumber() {
        return SalesOrderNumber;
    }

    public void setSalesOrderNumber(String salesOrderNumber) {
        SalesOrderNumber = salesOrderNumber;
    }

    public String getMapRefNo() {
        return MapRefNo;
    }

    public void setMapRefNo(String mapRefNo) {
        MapRefNo = mapRefNo;
    }

    public BigDecimal getQty() {
        return Qty;
    }

    public void setQty(BigDecimal qty) {
        Qty = qty;
    }

    public BigDecimal getDisQty() {
        return DisQty;
    }

    public void setDisQty(BigDecimal disQty) {
        DisQty = disQty;
    }

    @Override
    public String toString() {
        return "DispatchSOList{" +
                "SalesOrderCode=" + SalesOrderCode +
                ", SalesOrderNumber='" + SalesOrderNumber + '\'' +
                ", MapRefNo='" + MapRefNo + '\'' +
                ", Qty=" + Qty +
                ", DisQty=" + DisQty +
                '}';
    }
}

/*
 * Pairs a sales order code with its number through plain accessors.
 */
package com.alrelix.enquest.models;

public class DispatchVoucherTypeList {
    /**
     * The code defaults to 0 and the number to null, so an unset instance prints SalesOrderCode=0,
     * SalesOrderNumber='null'.
     */
    private int SalesOrderCode;
    private String SalesOrderNumber;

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
        return "DispatchVoucherTypeList{" +
                "SalesOrderCode=" + SalesOrderCode +
                ", SalesOrderNumber='" + SalesOrderNumber + '\'' +
                '}';
    }
}

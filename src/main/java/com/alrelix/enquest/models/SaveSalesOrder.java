/*
 * Holds a single string, the sales order voucher number, with a getter, a setter and a toString
 * that quotes it; it is null until set.
 */
package com.alrelix.enquest.models;

public class SaveSalesOrder {
	private String SalesOrderVoucherNumber;

	public String getSalesOrderVoucherNumber() {
		return SalesOrderVoucherNumber;
	}

	public void setSalesOrderVoucherNumber(String salesOrderVoucherNumber) {
		SalesOrderVoucherNumber = salesOrderVoucherNumber;
	}

	@Override
	public String toString() {
		return "SaveSalesOrder{" +
				"SalesOrderVoucherNumber='" + SalesOrderVoucherNumber + '\'' +
				'}';
	}
}

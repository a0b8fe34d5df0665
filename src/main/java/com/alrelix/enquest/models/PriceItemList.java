/*
 * Holds one priced item row: a row number, part and item identifiers, a unit of measure by code
 * and name, a BigDecimal rate and an up-to quantity, all read and written through plain getters
 * and setters, with a toString that prints every field.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class PriceItemList {
	private int RowNo;
	private String PartNo;
	private String ItemName;
	private int ItemCode;
	private int UOMCode;
	private String UOMName;
	/**
	 * Rate and UpToQty are BigDecimal references and stay null until set, while the int fields
	 * start at 0, so toString prints "null" for an unset rate or quantity.
	 */
	private BigDecimal Rate;
	private BigDecimal UpToQty;

	public int getRowNo() {
		return RowNo;
	}

	public void setRowNo(int rowNo) {
		RowNo = rowNo;
	}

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

	public int getItemCode() {
		return ItemCode;
	}

	public void setItemCode(int itemCode) {
		ItemCode = itemCode;
	}

	public int getUOMCode() {
		return UOMCode;
	}

	public void setUOMCode(int UOMCode) {
		this.UOMCode = UOMCode;
	}

	public String getUOMName() {
		return UOMName;
	}

	public void setUOMName(String UOMName) {
		this.UOMName = UOMName;
	}

	public BigDecimal getRate() {
		return Rate;
	}

	public void setRate(BigDecimal rate) {
		Rate = rate;
	}

	public BigDecimal getUpToQty() {
		return UpToQty;
	}

	public void setUpToQty(BigDecimal upToQty) {
		UpToQty = upToQty;
	}

	@Override
	public String toString() {
		return "PriceItemList{" +
				"RowNo=" + RowNo +
				", PartNo='" + PartNo + '\'' +
				", ItemName='" + ItemName + '\'' +
				", ItemCode=" + ItemCode +
				", UOMCode=" + UOMCode +
				", UOMName='" + UOMName + '\'' +
				", Rate=" + Rate +
				", UpToQty=" + UpToQty +
				'}';
	}
}

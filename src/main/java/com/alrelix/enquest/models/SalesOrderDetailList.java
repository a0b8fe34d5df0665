/*
 * Describes one line of a sales order: its company, order and line codes, the item by part number,
 * code and name, its unit of measure, store and godown, its tax code and rate, and the quantity,
 * rate and amounts with discount, tax and net figures. Each value is a private field reached
 * through a matching getter and setter with no checks or derived values. Nothing here keeps the
 * amounts consistent with the quantity and rate, so whoever fills the object must set every
 * figure.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class SalesOrderDetailList {
	/**
	 * RefNo and LinkLineCode are strings, unlike the int codes further down, so they start as null
	 * rather than 0.
	 */
	private String RefNo;
	private String LinkLineCode;
	/**
	 * The BigDecimal fields start as null, not zero, so calling a BigDecimal method on an unset
	 * amount, rate or percent throws a NullPointerException; the int codes default to 0.
	 */
	private BigDecimal FLineTaxAmount;
	private int SoRateType;
	private BigDecimal TaxRate;
	private BigDecimal FLineDiscountAmount;
	private BigDecimal LineDiscountPercent;
	private int CoCode;
	private int SalesOrderCode;
	private int SalesOrderDetailCode;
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
	 * NoOfDecimals is only stored here; nothing in this class rounds or scales the BigDecimal
	 * values by it.
	 */
	private int NoOfDecimals;
	private BigDecimal SOQty;
	private BigDecimal FRate;
	private BigDecimal FAmount;
	private BigDecimal FLineNetAmount;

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

	public BigDecimal getFLineTaxAmount() {
		return FLineTaxAmount;
	}

	public void setFLineTaxAmount(BigDecimal FLineTaxAmount) {
		this.FLineTaxAmount = FLineTaxAmount;
	}

	public int getSoRateType() {
		return SoRateType;
	}

	public void setSoRateType(int soRateType) {
		SoRateType = soRateType;
	}

	public BigDecimal getTaxRate() {
		return TaxRate;
	}

	public void setTaxRate(BigDecimal taxRate) {
		TaxRate = taxRate;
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

	public void setLineDiscountPercent(BigDecimal lineDiscountPercent) {
		LineDiscountPercent = lineDiscountPercent;
	}

	public int getCoCode() {
		return CoCode;
	}

	public void setCoCode(int CoCode) {
		this.CoCode = CoCode;
	}

	public int getSalesOrderCode() {
		return SalesOrderCode;
	}

	public void setSalesOrderCode(int SalesOrderCode) {
		this.SalesOrderCode = SalesOrderCode;
	}

	public int getSalesOrderDetailCode() {
		return SalesOrderDetailCode;
	}

	public void setSalesOrderDetailCode(int SalesOrderDetailCode) {
		this.SalesOrderDetailCode = SalesOrderDetailCode;
	}

	public String getPartNo() {
		return PartNo;
	}

	public void setPartNo(String PartNo) {
		// The parameter shadows the field of the same name, so the this. prefix is what makes the
		// assignment reach the field; without it the parameter would be assigned to itself and the
		// field left unchanged.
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

	@Override
	public String toString() {
		// Only the company, order and line codes, item, unit, store, godown, tax code, decimals,
		// quantity, rate and amount appear. RefNo, LinkLineCode, SoRateType, TaxRate, the discount
		// fields, FLineTaxAmount and FLineNetAmount are left out, so a logged line won't show
		// them.
		return "SalesOrderDetailList{" +
				"CoCode=" + CoCode +
				", SalesOrderCode=" + SalesOrderCode +
				", SalesOrderDetailCode=" + SalesOrderDetailCode +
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
				'}';
	}
}

/*
 * Carries a price list's name and code together with the code and symbol of its currency, all as
 * strings set and read through getters and setters with no checks.
 */
package com.alrelix.enquest.models;

public class PriceList {
	private String PriceListName;
	private String PriceListCode;
	private String CurrencyCode;
	private String CurrencySymbol;

	public String getPriceListName() {
		return PriceListName;
	}

	public void setPriceListName(String priceListName) {
		PriceListName = priceListName;
	}

	public String getPriceListCode() {
		return PriceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		PriceListCode = priceListCode;
	}

	public String getCurrencyCode() {
		return CurrencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		CurrencyCode = currencyCode;
	}

	public String getCurrencySymbol() {
		return CurrencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		CurrencySymbol = currencySymbol;
	}

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, and a field that was never set starts as null
		// and shows as 'null'.
		return "PriceList{" +
				"PriceListName='" + PriceListName + '\'' +
				", PriceListCode='" + PriceListCode + '\'' +
				", CurrencyCode='" + CurrencyCode + '\'' +
				", CurrencySymbol='" + CurrencySymbol + '\'' +
				'}';
	}
}

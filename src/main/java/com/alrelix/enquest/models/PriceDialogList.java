/*
 * Describes one price list: its code and name, the date and time it takes effect, and its currency
 * code, symbol and description. Getters and setters read and replace each field directly with no
 * checks.
 */
package com.alrelix.enquest.models;

public class PriceDialogList
{
    private int PriceListCode;
    private String PriceListName;
    /**
     * The date and time are stored as two separate Strings, so combining or comparing them needs
     * parsing by the caller; no format is enforced here.
     */
    private String EffectiveFromDate;
    private String EffectiveFromTime;
    /**
     * CurrencyCode is an int that defaults to 0, while its symbol and description are Strings that
     * default to null. toString prints the Strings in single quotes and the codes without quotes.
     */
    private int CurrencyCode;
    private String CurrencySymbol;
    private String CurrencyDescription;

    public int getPriceListCode() {
        return PriceListCode;
    }

    public void setPriceListCode(int priceListCode) {
        PriceListCode = priceListCode;
    }

    public String getPriceListName() {
        return PriceListName;
    }

    public void setPriceListName(String priceListName) {
        PriceListName = priceListName;
    }

    public String getEffectiveFromDate() {
        return EffectiveFromDate;
    }

    public void setEffectiveFromDate(String effectiveFromDate) {
        EffectiveFromDate = effectiveFromDate;
    }

    public String getEffectiveFromTime() {
        return EffectiveFromTime;
    }

    public void setEffectiveFromTime(String effectiveFromTime) {
        EffectiveFromTime = effectiveFromTime;
    }

    public int getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(int currencyCode) {
        CurrencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        CurrencySymbol = currencySymbol;
    }

    public String getCurrencyDescription() {
        return CurrencyDescription;
    }

    public void setCurrencyDescription(String currencyDescription) {
        CurrencyDescription = currencyDescription;
    }

    @Override
    public String toString() {
        return "PriceDialogList{" +
                "PriceListCode=" + PriceListCode +
                ", PriceListName='" + PriceListName + '\'' +
                ", EffectiveFromDate='" + EffectiveFromDate + '\'' +
                ", EffectiveFromTime='" + EffectiveFromTime + '\'' +
                ", CurrencyCode=" + CurrencyCode +
                ", CurrencySymbol='" + CurrencySymbol + '\'' +
                ", CurrencyDescription='" + CurrencyDescription + '\'' +
                '}';
    }
}

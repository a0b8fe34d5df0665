/*
 * Describes one item as a row of a list, with part number, name, code, unit codes and symbols, tax
 * code and rate type, all held as Strings. Getters and setters read and replace fields directly
 * with no checks, so unset fields are null, and toString prints each one in single quotes.
 */
package com.alrelix.enquest.models;

public class ItemList
{

    private String PartNo;
    private String ItemName;
    /**
     * Unlike ItemInquiry, the codes here are Strings. Moving a value between the two classes needs
     * a conversion, and Integer.parseInt throws NumberFormatException on a non-numeric String.
     */
    private String ItemCode;
    private String UOMCode;
    private String UOMSymbol;
    private String TaxCode;
    private String RateType;
    /**
     * UOM1Symbol and the DefaultUOM pair are kept apart from UOMCode and UOMSymbol. No code here
     * ties any of them together, so each setter changes only its own field.
     */
    private String UOM1Symbol;
    private String DefaultUOMCode;
    private String DefaultUOMSymbol;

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

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getUOMCode() {
        return UOMCode;
    }

    public void setUOMCode(String UOMCode) {
        this.UOMCode = UOMCode;
    }

    public String getUOMSymbol() {
        return UOMSymbol;
    }

    public void setUOMSymbol(String UOMSymbol) {
        this.UOMSymbol = UOMSymbol;
    }

    public String getTaxCode() {
        return TaxCode;
    }

    public void setTaxCode(String taxCode) {
        TaxCode = taxCode;
    }

    public String getRateType() {
        return RateType;
    }

    public void setRateType(String rateType) {
        RateType = rateType;
    }

    public String getUOM1Symbol() {
        return UOM1Symbol;
    }

    public void setUOM1Symbol(String UOM1Symbol) {
        this.UOM1Symbol = UOM1Symbol;
    }

    public String getDefaultUOMCode() {
        return DefaultUOMCode;
    }

    public void setDefaultUOMCode(String defaultUOMCode) {
        DefaultUOMCode = defaultUOMCode;
    }

    public String getDefaultUOMSymbol() {
        return DefaultUOMSymbol;
    }

    public void setDefaultUOMSymbol(String defaultUOMSymbol) {
        DefaultUOMSymbol = defaultUOMSymbol;
    }

    @Override
    public String toString() {
        return "ItemList{" +
                "PartNo='" + PartNo + '\'' +
                ", ItemName='" + ItemName + '\'' +
                ", ItemCode='" + ItemCode + '\'' +
                ", UOMCode='" + UOMCode + '\'' +
                ", UOMSymbol='" + UOMSymbol + '\'' +
                ", TaxCode='" + TaxCode + '\'' +
                ", RateType='" + RateType + '\'' +
                ", UOM1Symbol='" + UOM1Symbol + '\'' +
                ", DefaultUOMCode='" + DefaultUOMCode + '\'' +
                ", DefaultUOMSymbol='" + DefaultUOMSymbol + '\'' +
                '}';
    }
}

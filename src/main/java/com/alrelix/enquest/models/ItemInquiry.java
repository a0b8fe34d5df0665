/*
 * Holds one item's details as a mutable bean: identifiers, unit, tax type, description, stock
 * group and category, default price and available stock. Each field has a getter and setter that
 * read or replace it directly, with no validation and no derived values. Calls can come in any
 * order, and fields never set stay at their Java defaults. toString joins every field into one
 * line.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class ItemInquiry
{
    private String PartNo;
    private String ItemName;
    /**
     * Codes are primitive ints, so a code that was never set reads as 0 rather than null; ItemList
     * keeps its codes as Strings instead.
     */
    private int ItemCode;
    private int UOMCode;
    private String UOMName;
    private int TaxTypeCode;
    private String TaxTypeName;
    private String ItemDescription;
    private int StockGroupCode;
    private String StockGroupName;
    private int StockCategoryCode;
    private String StockCategoryName;
    /**
     * Price and stock are BigDecimal and start as null, so callers doing arithmetic on them must
     * check for null first.
     */
    private BigDecimal DefaultPrice;
    private BigDecimal AvailableStock;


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

    /**
     * The this. prefix is needed because the parameter has the field's exact name; without it the
     * assignment would only set the parameter to itself.
     */
    public void setUOMCode(int UOMCode) {
        this.UOMCode = UOMCode;
    }

    public String getUOMName() {
        return UOMName;
    }

    public void setUOMName(String UOMName) {
        this.UOMName = UOMName;
    }

    public int getTaxTypeCode() {
        return TaxTypeCode;
    }

    public void setTaxTypeCode(int taxTypeCode) {
        TaxTypeCode = taxTypeCode;
    }

    public String getTaxTypeName() {
        return TaxTypeName;
    }

    public void setTaxTypeName(String taxTypeName) {
        TaxTypeName = taxTypeName;
    }

    public String getItemDescription() {
        return ItemDescription;
    }

    public void setItemDescription(String itemDescription) {
        ItemDescription = itemDescription;
    }

    public int getStockGroupCode() {
        return StockGroupCode;
    }

    public void setStockGroupCode(int stockGroupCode) {
        StockGroupCode = stockGroupCode;
    }

    public String getStockGroupName() {
        return StockGroupName;
    }

    public void setStockGroupName(String stockGroupName) {
        StockGroupName = stockGroupName;
    }

    public int getStockCategoryCode() {
        return StockCategoryCode;
    }

    public void setStockCategoryCode(int stockCategoryCode) {
        StockCategoryCode = stockCategoryCode;
    }

    public String getStockCategoryName() {
        return StockCategoryName;
    }

    public void setStockCategoryName(String stockCategoryName) {
        StockCategoryName = stockCategoryName;
    }

    public BigDecimal getDefaultPrice() {
        return DefaultPrice;
    }

    public void setDefaultPrice(BigDecimal defaultPrice) {
        DefaultPrice = defaultPrice;
    }

    public BigDecimal getAvailableStock() {
        return AvailableStock;
    }

    public void setAvailableStock(BigDecimal availableStock) {
        AvailableStock = availableStock;
    }

    /**
     * Strings are wrapped in single quotes and numbers are not, and a null String prints as
     * 'null'. With only PartNo set to A1, the result starts ItemInquiry{PartNo='A1',
     * ItemName='null', ItemCode=0 and ends DefaultPrice=null, AvailableStock=null}.
     */
    @Override
    public String toString() {
        return "ItemInquiry{" +
                "PartNo='" + PartNo + '\'' +
                ", ItemName='" + ItemName + '\'' +
                ", ItemCode=" + ItemCode +
                ", UOMCode=" + UOMCode +
                ", UOMName='" + UOMName + '\'' +
                ", TaxTypeCode=" + TaxTypeCode +
                ", TaxTypeName='" + TaxTypeName + '\'' +
                ", ItemDescription='" + ItemDescription + '\'' +
                ", StockGroupCode=" + StockGroupCode +
                ", StockGroupName='" + StockGroupName + '\'' +
                ", StockCategoryCode=" + StockCategoryCode +
                ", StockCategoryName='" + StockCategoryName + '\'' +
                ", DefaultPrice=" + DefaultPrice +
                ", AvailableStock=" + AvailableStock +
                '}';
    }
}

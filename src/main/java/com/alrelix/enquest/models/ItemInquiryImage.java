/*
 * Carries one String holding an item image as Base64 text; the setter stores it unchanged, nothing
 * here decodes or checks it, and toString prints the whole string.
 */
package com.alrelix.enquest.models;

public class ItemInquiryImage
{
    private String StockItemImageBase64String;

    public String getStockItemImageBase64String() {
        return StockItemImageBase64String;
    }

    public void setStockItemImageBase64String(String stockItemImageBase64String) {
        StockItemImageBase64String = stockItemImageBase64String;
    }

    @Override
    public String toString() {
        return "ItemInquiryImage{" +
                "StockItemImageBase64String='" + StockItemImageBase64String + '\'' +
                '}';
    }
}

/*
 * Groups item sales lines under one store, pairing a store code and name with a list of
 * StockCategoryOrStockGroupWiseItemSalesDetailList rows. The list is set and returned as the same
 * reference, so changes made to the returned list show in this object.
 */
package com.alrelix.enquest.models;

import java.util.List;

public class StockCategoryOrStockGroupWiseStoreSalesList {

    private int StoreCode;
    private String StoreName;

    /**
     * Null until set; no toString is overridden, so printing this object gives Object's default
     * form.
     */
    private List<StockCategoryOrStockGroupWiseItemSalesDetailList> StockCategoryOrStockGroupWiseItemSalesDetailList;

    public int getStoreCode() {
        return StoreCode;
    }

    public void setStoreCode(int storeCode) {
        StoreCode = storeCode;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public List<com.alrelix.enquest.models.StockCategoryOrStockGroupWiseItemSalesDetailList> getStockCategoryOrStockGroupWiseItemSalesDetailList() {
        return StockCategoryOrStockGroupWiseItemSalesDetailList;
    }

    public void setStockCategoryOrStockGroupWiseItemSalesDetailList(List<com.alrelix.enquest.models.StockCategoryOrStockGroupWiseItemSalesDetailList> stockCategoryOrStockGroupWiseItemSalesDetailList) {
        StockCategoryOrStockGroupWiseItemSalesDetailList = stockCategoryOrStockGroupWiseItemSalesDetailList;
    }

}

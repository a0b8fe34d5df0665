/*
 * Holds one store record with an int id, an int code and a name, exposed through plain getter and
 * setter pairs.
 */
package com.alrelix.enquest.models;

public class StoreList {
    /**
     * Id and code are separate ints that both read as 0 when unset; nothing links or checks them.
     */
    private int StoreId;
    private int StoreCode;
    private String StoreName;

    public int getStoreId() {
        return StoreId;
    }

    public void setStoreId(int storeId) {
        StoreId = storeId;
    }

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

    @Override
    public String toString() {
        return "StoreList{" +
                "StoreId=" + StoreId +
                ", StoreCode=" + StoreCode +
                ", StoreName='" + StoreName + '\'' +
                '}';
    }
}

/*
 * Holds a counter code and name together with a store code and name as a plain mutable bean with
 * no validation. A new instance has zero codes and null names until they are set.
 */
package com.alrelix.enquest.models;

public class CounterList {
    private int CounterCode;
    private String CounterName;
    private int StoreCode;
    private String StoreName;

    public int getCounterCode() {
        return CounterCode;
    }

    public void setCounterCode(int counterCode) {
        CounterCode = counterCode;
    }

    public String getCounterName() {
        return CounterName;
    }

    public void setCounterName(String counterName) {
        CounterName = counterName;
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
        // Names are wrapped in single quotes while codes are not, and a null name prints as 'null'
        // inside the quotes.
        return "CounterList{" +
                "CounterCode=" + CounterCode +
                ", CounterName='" + CounterName + '\'' +
                ", StoreCode=" + StoreCode +
                ", StoreName='" + StoreName + '\'' +
                '}';
    }
}

/*
 * Holds one entry of the stock error list: a part number, store name and godown name as text, plus
 * a BigDecimal quantity. Fields are only stored and returned; no check is made on their values.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class StockErrorList {

    private String PartNo;
    private String StoreName;
    private String GoDownName;
    /**
     * Null until set, and may be zero or negative since nothing here limits it.
     */
    private BigDecimal Qty;

    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String partNo) {
        PartNo = partNo;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public String getGoDownName() {
        return GoDownName;
    }

    public void setGoDownName(String goDownName) {
        GoDownName = goDownName;
    }

    public BigDecimal getQty() {
        return Qty;
    }

    public void setQty(BigDecimal qty) {
        Qty = qty;
    }

    @Override
    public String toString() {
        return "StockErrorList{" +
                "PartNo='" + PartNo + '\'' +
                ", StoreName='" + StoreName + '\'' +
                ", GoDownName='" + GoDownName + '\'' +
                ", Qty=" + Qty +
                '}';
    }
}

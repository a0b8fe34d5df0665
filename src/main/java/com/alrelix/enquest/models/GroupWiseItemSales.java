/*
 * Holds sales for one stock category or stock group: its code and name, three final BigDecimal
 * totals, and a list of per-store rows of type StockCategoryOrStockGroupWiseStoreSalesList. The
 * totals are stored as given and never summed from the list, so adding or changing rows leaves
 * FinalSubtotal, FinalTax and FinalGross untouched. The list is shared by reference between the
 * setter, the field and the getter.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;
import java.util.List;

public class GroupWiseItemSales {
    private int StockCategoryOrStockGroupCode;
    private String StockCategoryOrStockGroupName;
    private BigDecimal FinalSubtotal;
    private BigDecimal FinalTax;
    private BigDecimal FinalGross;
    /**
     * The field has the same name as its element type; Java keeps variable and type names apart,
     * and the fully qualified name in the accessors refers to the same class.
     */
    private List<StockCategoryOrStockGroupWiseStoreSalesList> StockCategoryOrStockGroupWiseStoreSalesList;

    public int getStockCategoryOrStockGroupCode() {
        return StockCategoryOrStockGroupCode;
    }

    public void setStockCategoryOrStockGroupCode(int stockCategoryOrStockGroupCode) {
        StockCategoryOrStockGroupCode = stockCategoryOrStockGroupCode;
    }

    public String getStockCategoryOrStockGroupName() {
        return StockCategoryOrStockGroupName;
    }

    public void setStockCategoryOrStockGroupName(String stockCategoryOrStockGroupName) {
        StockCategoryOrStockGroupName = stockCategoryOrStockGroupName;
    }

    public BigDecimal getFinalSubtotal() {
        return FinalSubtotal;
    }

    public void setFinalSubtotal(BigDecimal finalSubtotal) {
        FinalSubtotal = finalSubtotal;
    }

    public BigDecimal getFinalTax() {
        return FinalTax;
    }

    public void setFinalTax(BigDecimal finalTax) {
        FinalTax = finalTax;
    }

    public BigDecimal getFinalGross() {
        return FinalGross;
    }

    public void setFinalGross(BigDecimal finalGross) {
        FinalGross = finalGross;
    }

    /**
     * Returns the list itself rather than a copy, so edits through the result change this object,
     * and it is null if never set.
     */
    public List<com.alrelix.enquest.models.StockCategoryOrStockGroupWiseStoreSalesList> getStockCategoryOrStockGroupWiseStoreSalesList() {
        return StockCategoryOrStockGroupWiseStoreSalesList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setStockCategoryOrStockGroupWiseStoreSalesList(List<com.alrelix.enquest.models.StockCategoryOrStockGroupWiseStoreSalesList> stockCategoryOrStockGroupWiseStoreSalesList) {
        StockCategoryOrStockGroupWiseStoreSalesList = stockCategoryOrStockGroupWiseStoreSalesList;
    }

    @Override
    public String toString() {
        // The list prints through List.toString, which calls each row's toString, so the output
        // grows with the number of rows.
        return "GroupWiseItemSales{" +
                "StockCategoryOrStockGroupCode=" + StockCategoryOrStockGroupCode +
                ", StockCategoryOrStockGroupName='" + StockCategoryOrStockGroupName + '\'' +
                ", FinalSubtotal=" + FinalSubtotal +
                ", FinalTax=" + FinalTax +
                ", FinalGross=" + FinalGross +
                ", StockCategoryOrStockGroupWiseStoreSalesList=" + StockCategoryOrStockGroupWiseStoreSalesList +
                '}';
    }
}

/*
 * Holds overall group-wise sales totals together with a list of per-group detail rows. The totals
 * and the list are set independently and nothing recomputes one from the other, and the list is
 * shared by reference through its getter and setter.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;
import java.util.List;

public class GroupWiseSales {
    private BigDecimal FinalSubtotal;
    private BigDecimal FinalTax;
    private BigDecimal FinalGross;
    /**
     * The field shares its name with its element type, which Java allows because variable and type
     * names live apart.
     */
    private List<StockCategoryOrStockGroupSalesDetailList> StockCategoryOrStockGroupSalesDetailList;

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
     * Returns the stored list itself, null if never set, so edits through it change this object.
     */
    public List<com.alrelix.enquest.models.StockCategoryOrStockGroupSalesDetailList>
    getStockCategoryOrStockGroupSalesDetailList() {
        return StockCategoryOrStockGroupSalesDetailList;
    }

    /**
     * Keeps the caller's reference instead of copying, so changes the caller makes afterwards are
     * visible here.
     */
    public void setStockCategoryOrStockGroupSalesDetailList(
            List<com.alrelix.enquest.models.StockCategoryOrStockGroupSalesDetailList>
                    stockCategoryOrStockGroupSalesDetailList) {
        StockCategoryOrStockGroupSalesDetailList = stockCategoryOrStockGroupSalesDetailList;
    }

    @Override
    public String toString() {
        // The nested list prints through each row's own toString.
        return "GroupWiseSales{" +
                "FinalSubtotal=" + FinalSubtotal +
                ", FinalTax=" + FinalTax +
                ", FinalGross=" + FinalGross +
                ", StockCategoryOrStockGroupSalesDetailList=" + StockCategoryOrStockGroupSalesDetailList +
                '}';
    }
}

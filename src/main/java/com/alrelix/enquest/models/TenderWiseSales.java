/*
 * Holds tender sales for one counter: a counter name, a BigDecimal total and a list of
 * TenderWiseSalesDetailList rows. The total is stored as set and is not summed from the rows here.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;
import java.util.List;

public class TenderWiseSales {
    private String CounterName;
    private BigDecimal TotalAmount;

    /**
     * Returned and set as the same list reference; null until set.
     */
    private List<TenderWiseSalesDetailList> TenderWiseSalesDetailList;

    public String getCounterName() {
        return CounterName;
    }

    public void setCounterName(String counterName) {
        CounterName = counterName;
    }

    public BigDecimal getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        TotalAmount = totalAmount;
    }



    public List<TenderWiseSalesDetailList> getTenderWiseSalesDetailList() {
        return TenderWiseSalesDetailList;
    }

    public void setTenderWiseSalesDetailList(List<TenderWiseSalesDetailList> tenderWiseSalesDetailList) {
        TenderWiseSalesDetailList = tenderWiseSalesDetailList;
    }

    /**
     * Prints the whole detail list, calling each row's own toString.
     */
    @Override
    public String toString() {
        return "TenderWiseSales{" +
                "CounterName='" + CounterName + '\'' +
                ", TotalAmount=" + TotalAmount +
                ", TenderWiseSalesDetailList=" + TenderWiseSalesDetailList +
                '}';
    }
}

/*
 * Holds one tender detail row: a date, a tender type and a BigDecimal amount, each stored and
 * returned unchanged.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class TenderWiseSalesDetailList {

    /**
     * The date is a String, so no date format or parsing is applied here.
     */
    private String TenderDate;
    private String TenderType;
    private BigDecimal Amount;

    public String getTenderDate() {
        return TenderDate;
    }

    public void setTenderDate(String tenderDate) {
        TenderDate = tenderDate;
    }

    public String getTenderType() {
        return TenderType;
    }

    public void setTenderType(String tenderType) {
        TenderType = tenderType;
    }

    public BigDecimal getAmount() {
        return Amount;
    }

    public void setAmount(BigDecimal amount) {
        Amount = amount;
    }

    /**
     * TenderDate is printed without quotes while TenderType is quoted.
     */
    @Override
    public String toString() {
        return "TenderWiseSalesDetailList{" +
                "TenderDate=" + TenderDate +
                ", TenderType='" + TenderType + '\'' +
                ", Amount=" + Amount +
                '}';
    }
}

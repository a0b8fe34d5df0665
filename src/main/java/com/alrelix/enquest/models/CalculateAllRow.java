/*
 * Holds the totals for a whole set of lines together with the per-line results in
 * CalculationDetailList. The sub-total, tax and net amounts are BigDecimal, while the item and
 * transaction discounts, rounding difference and discount percent are strings that callers must
 * parse before doing arithmetic. Two flags, a rounding type and its text travel with the totals.
 * Nothing here computes, rounds or checks any value, so the totals agree with the detail rows only
 * if the code that fills them makes it so.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;
import java.util.List;

public class CalculateAllRow {
    private boolean NetAmountToRound;
    private boolean ReCalculateRecords;
    /**
     * RoundingType and RoundingTypeVal are separate fields, and setting one does not update the
     * other.
     */
    private int RoundingType;
    private String RoundingTypeVal;
    /**
     * BigDecimal keeps these totals exact, but each is null until set, so calling add on an unset
     * one throws NullPointerException.
     */
    private BigDecimal FSubTotalAmount;
    private BigDecimal FTaxAmount;
    private BigDecimal FNetAmount;
    /**
     * These amounts are text, so whoever parses them must handle an empty or null value.
     */
    private String FItem_DiscountAmount;
    private String FRoundingDiff;
    private String FTrans_DiscountAmount;
    private String DiscountPercent;
    /**
     * The getter returns this list itself rather than a copy, so changes made through it alter
     * this object; the list is null until set.
     */
    private List<CalculateSingleRow> CalculationDetailList;

    public boolean isNetAmountToRound() {
        return NetAmountToRound;
    }

    public void setNetAmountToRound(boolean netAmountToRound) {
        NetAmountToRound = netAmountToRound;
    }

    public boolean isReCalculateRecords() {
        return ReCalculateRecords;
    }

    public void setReCalculateRecords(boolean reCalculateRecords) {
        ReCalculateRecords = reCalculateRecords;
    }

    public int getRoundingType() {
        return RoundingType;
    }

    public void setRoundingType(int roundingType) {
        RoundingType = roundingType;
    }

    public String getRoundingTypeVal() {
        return RoundingTypeVal;
    }

    public void setRoundingTypeVal(String roundingTypeVal) {
        RoundingTypeVal = roundingTypeVal;
    }

    public String getFItem_DiscountAmount() {
        return FItem_DiscountAmount;
    }

    public void setFItem_DiscountAmount(String FItem_DiscountAmount) {
        this.FItem_DiscountAmount = FItem_DiscountAmount;
    }

    public String getFRoundingDiff() {
        return FRoundingDiff;
    }

    public void setFRoundingDiff(String FRoundingDiff) {
        this.FRoundingDiff = FRoundingDiff;
    }

    public String getFTrans_DiscountAmount() {
        return FTrans_DiscountAmount;
    }

    public void setFTrans_DiscountAmount(String FTrans_DiscountAmount) {
        this.FTrans_DiscountAmount = FTrans_DiscountAmount;
    }

    public List<CalculateSingleRow> getCalculationDetailList() {
        return CalculationDetailList;
    }

    public void setCalculationDetailList(List<CalculateSingleRow> calculationDetailList) {
        CalculationDetailList = calculationDetailList;
    }

    public String getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        DiscountPercent = discountPercent;
    }

    public BigDecimal getFSubTotalAmount() {
        return FSubTotalAmount;
    }

    public void setFSubTotalAmount(BigDecimal FSubTotalAmount) {
        this.FSubTotalAmount = FSubTotalAmount;
    }

    public BigDecimal getFTaxAmount() {
        return FTaxAmount;
    }

    public void setFTaxAmount(BigDecimal FTaxAmount) {
        this.FTaxAmount = FTaxAmount;
    }

    public BigDecimal getFNetAmount() {
        return FNetAmount;
    }

    public void setFNetAmount(BigDecimal FNetAmount) {
        this.FNetAmount = FNetAmount;
    }

    /**
     * DiscountPercent is not printed, but every other field is, and the detail list prints as its
     * elements' toString output inside brackets.
     */
    @Override
    public String toString() {
        return "CalculateAllRow{" +
                "NetAmountToRound=" + NetAmountToRound +
                ", ReCalculateRecords=" + ReCalculateRecords +
                ", RoundingType=" + RoundingType +
                ", RoundingTypeVal=" + RoundingTypeVal +
                ", FSubTotalAmount=" + FSubTotalAmount +
                ", FTaxAmount=" + FTaxAmount +
                ", FNetAmount=" + FNetAmount +
                ", FItem_DiscountAmount=" + FItem_DiscountAmount +
                ", FRoundingDiff=" + FRoundingDiff +
                ", FTrans_DiscountAmount=" + FTrans_DiscountAmount +
                ", CalculationDetailList=" + CalculationDetailList +
                '}';
    }
}

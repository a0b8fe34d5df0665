/*
 * Carries sixteen values for one row as a mutable bean: two boolean flags, three int fields and
 * eleven BigDecimal fields. It does no arithmetic itself. Every value arrives through a setter and
 * leaves through a getter or toString, so the code that works out these amounts belongs to the
 * caller. A fresh instance has false flags, zero ints and null BigDecimals, so a reader must
 * expect null until each amount has been set.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

/**
 * No constructor is declared, so the implicit no-argument one builds an instance whose fields hold
 * Java defaults. No setter checks range, sign or scale, and none keeps the amount fields
 * consistent with one another.
 */
public class CalculateSingleRow {
    private boolean AcceptDiscountOnAmount;
    private boolean IsExcempted;
    /**
     * Stored only: nothing in this class rounds or rescales the BigDecimal fields to this count,
     * so a value such as 2 has no effect here unless the caller applies it.
     */
    private int CurrencyNoOfDecimal;
    private BigDecimal SoQty;
    private BigDecimal FRate;
    private BigDecimal LineDiscountPercent;
    private int TaxRateType;
    private BigDecimal TaxRate;
    /**
     * Each amount field is an independent slot. Setting FAmount, for example, does not recompute
     * FLineDiscountAmount, FTaxAmount or FNetAmount, so a caller that changes one value must set
     * the related fields again itself.
     */
    private BigDecimal FLineDiscountAmount;
    private BigDecimal FTaxAmount;
    private BigDecimal FAmount;
    private BigDecimal FNetAmount;
    private int SoRateType;
    private BigDecimal FLineVoucherDiscountAmount;
    private BigDecimal FLineVoucherDiscountTaxAmount;
    private BigDecimal FLineVoucherDiscountNetAmount;

    public int getSoRateType() {
        return SoRateType;
    }

    public void setSoRateType(int soRateType) {
        SoRateType = soRateType;
    }

    public boolean isAcceptDiscountOnAmount() {
        return AcceptDiscountOnAmount;
    }

    public void setAcceptDiscountOnAmount(boolean acceptDiscountOnAmount) {
        AcceptDiscountOnAmount = acceptDiscountOnAmount;
    }

    /**
     * Named as a JavaBeans boolean accessor, so introspection sees the property as excempted
     * rather than IsExcempted, which is the field's own name.
     */
    public boolean isExcempted() {
        return IsExcempted;
    }

    public void setExcempted(boolean excempted) {
        IsExcempted = excempted;
    }

    public int getCurrencyNoOfDecimal() {
        return CurrencyNoOfDecimal;
    }

    public void setCurrencyNoOfDecimal(int currencyNoOfDecimal) {
        CurrencyNoOfDecimal = currencyNoOfDecimal;
    }

    public int getTaxRateType() {
        return TaxRateType;
    }

    public void setTaxRateType(int taxRateType) {
        TaxRateType = taxRateType;
    }

    /**
     * Under JavaBeans decapitalizing, a name whose first two letters are capitals keeps its case,
     * so this property is FAmount while getSoQty yields soQty.
     */
    public BigDecimal getFAmount() {
        return FAmount;
    }

    public void setFAmount(BigDecimal FAmount) {
        this.FAmount = FAmount;
    }

    public BigDecimal getSoQty() {
        return SoQty;
    }

    public void setSoQty(BigDecimal soQty) {
        SoQty = soQty;
    }

    public BigDecimal getFRate() {
        return FRate;
    }

    public void setFRate(BigDecimal FRate) {
        this.FRate = FRate;
    }

    public BigDecimal getLineDiscountPercent() {
        return LineDiscountPercent;
    }

    public void setLineDiscountPercent(BigDecimal lineDiscountPercent) {
        LineDiscountPercent = lineDiscountPercent;
    }

    public BigDecimal getTaxRate() {
        return TaxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        TaxRate = taxRate;
    }

    public BigDecimal getFLineDiscountAmount() {
        return FLineDiscountAmount;
    }

    public void setFLineDiscountAmount(BigDecimal FLineDiscountAmount) {
        this.FLineDiscountAmount = FLineDiscountAmount;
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

    public BigDecimal getFLineVoucherDiscountAmount() {
        return FLineVoucherDiscountAmount;
    }

    public void setFLineVoucherDiscountAmount(BigDecimal FLineVoucherDiscountAmount) {
        this.FLineVoucherDiscountAmount = FLineVoucherDiscountAmount;
    }

    public BigDecimal getFLineVoucherDiscountTaxAmount() {
        return FLineVoucherDiscountTaxAmount;
    }

    public void setFLineVoucherDiscountTaxAmount(BigDecimal FLineVoucherDiscountTaxAmount) {
        this.FLineVoucherDiscountTaxAmount = FLineVoucherDiscountTaxAmount;
    }

    public BigDecimal getFLineVoucherDiscountNetAmount() {
        return FLineVoucherDiscountNetAmount;
    }

    public void setFLineVoucherDiscountNetAmount(BigDecimal FLineVoucherDiscountNetAmount) {
        this.FLineVoucherDiscountNetAmount = FLineVoucherDiscountNetAmount;
    }

    @Override
    public String toString() {
        // BigDecimal values are appended through their own toString, which can use exponent form:
        // unscaled value 1 with scale -3 prints as 1E+3. A null field prints as null.
        return "CalculateSingleRow{" +
                "AcceptDiscountOnAmount=" + AcceptDiscountOnAmount +
                ", IsExcempted=" + IsExcempted +
                ", CurrencyNoOfDecimal=" + CurrencyNoOfDecimal +
                ", SoQty=" + SoQty +
                ", FRate=" + FRate +
                ", LineDiscountPercent=" + LineDiscountPercent +
                ", TaxRateType=" + TaxRateType +
                ", TaxRate=" + TaxRate +
                ", FLineDiscountAmount=" + FLineDiscountAmount +
                ", FTaxAmount=" + FTaxAmount +
                ", FAmount=" + FAmount +
                ", FNetAmount=" + FNetAmount +
                ", SoRateType=" + SoRateType +
                ", FLineVoucherDiscountAmount=" + FLineVoucherDiscountAmount +
                ", FLineVoucherDiscountTaxAmount=" + FLineVoucherDiscountTaxAmount +
                ", FLineVoucherDiscountNetAmount=" + FLineVoucherDiscountNetAmount +
                '}';
    }
}

/*
 * Holds one dispatch order header as a mutable bean: its codes, customer, date text, voucher
 * number, totals, and the cancelled and approved flags with an approval text. Each value is
 * whatever was last set through its accessor, and nothing links the totals to any detail lines or
 * the approval flag to its text.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class DispatchOrderList {
    private int DispatchCode;
    private int CoCode;
    private int CustomerCode;
    /**
     * TransDate is kept as a String with no parsing, so its format is whatever the caller
     * supplied.
     */
    private String TransDate;
    private String CustomerName;
    private String VoucherNo;
    /**
     * TotalQty and NetAmount are stored rather than summed here, and they stay null until set.
     */
    private BigDecimal TotalQty;
    private BigDecimal NetAmount;
    /**
     * IsCancelled starts false, so a new header reads as not cancelled until setCancelled(true) is
     * called.
     */
    private boolean IsCancelled = false;
    private boolean IsApproved;
    /**
     * IsApprovedText is independent of IsApproved: setApproved(true) leaves the text unchanged, so
     * a caller that shows both must set both.
     */
    private String IsApprovedText;

    public int getDispatchCode() {
        return DispatchCode;
    }

    public void setDispatchCode(int DispatchCode) {
        this.DispatchCode = DispatchCode;
    }

    public int getCoCode() {
        return CoCode;
    }

    public void setCoCode(int CoCode) {
        this.CoCode = CoCode;
    }

    public int getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(int CustomerCode) {
        this.CustomerCode = CustomerCode;
    }

    public String getTransDate() {
        return TransDate;
    }

    public void setTransDate(String TransDate) {
        this.TransDate = TransDate;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    public String getVoucherNo() {
        return VoucherNo;
    }

    public void setVoucherNo(String VoucherNo) {
        this.VoucherNo = VoucherNo;
    }

    public BigDecimal getTotalQty() {
        return TotalQty;
    }

    public void setTotalQty(BigDecimal TotalQty) {
        this.TotalQty = TotalQty;
    }

    public BigDecimal getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(BigDecimal NetAmount) {
        this.NetAmount = NetAmount;
    }

    /**
     * The boolean accessors drop the Is prefix, so bean introspection sees properties named
     * cancelled and approved, while getIsApprovedText keeps it and yields isApprovedText.
     */
    public boolean isCancelled() {
        return IsCancelled;
    }

    public void setCancelled(boolean cancelled) {
        IsCancelled = cancelled;
    }

    public boolean isApproved() {
        return IsApproved;
    }

    public void setApproved(boolean approved) {
        IsApproved = approved;
    }

    public String getIsApprovedText() {
        return IsApprovedText;
    }

    public void setIsApprovedText(String IsApprovedText) {
        this.IsApprovedText = IsApprovedText;
    }

    @Override
    public String toString() {
        // String fields print in single quotes, and the booleans print as bare true or false.
        return "DispatchOrderList{" +
                "DispatchCode=" + DispatchCode +
                ", CoCode=" + CoCode +
                ", CustomerCode=" + CustomerCode +
                ", TransDate='" + TransDate + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", VoucherNo='" + VoucherNo + '\'' +
                ", TotalQty=" + TotalQty +
                ", NetAmount=" + NetAmount +
                ", IsCancelled=" + IsCancelled +
                ", IsApproved=" + IsApproved +
                ", IsApprovedText='" + IsApprovedText + '\'' +
                '}';
    }
}

/*
 * Describes one sales order in a list: order, company and customer codes, date, customer name,
 * voucher number, total quantity, net amount, and the approval and cancellation flags. Getters and
 * setters read and replace fields directly with no checks, and toString prints every field.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class OrderList
{
    private int SalesOrderCode;
    private int CoCode;
    private int CustomerCode;
    /**
     * TransDate is a String, so its format is whatever was set.
     */
    private String TransDate;
    private String CustomerName;
    private String VoucherNo;
    /**
     * TotalQty and NetAmount are BigDecimal and stay null until set.
     */
    private BigDecimal TotalQty;
    private BigDecimal NetAmount;
    /**
     * The boolean flags default to false. Their accessors are isCancelled/setCancelled and
     * isApproved/setApproved, dropping the Is prefix of the field names, while toString still
     * labels them IsCancelled and IsApproved.
     */
    private boolean IsCancelled;
    private boolean IsApproved;
    /**
     * IsApprovedText is separate from IsApproved. Each setter changes only its own field, so
     * nothing here keeps the text in step with the flag.
     */
    private String IsApprovedText;

    public int getSalesOrderCode() {
        return SalesOrderCode;
    }

    public void setSalesOrderCode(int salesOrderCode) {
        SalesOrderCode = salesOrderCode;
    }

    public int getCoCode() {
        return CoCode;
    }

    public void setCoCode(int coCode) {
        CoCode = coCode;
    }

    public int getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(int customerCode) {
        CustomerCode = customerCode;
    }

    public String getTransDate() {
        return TransDate;
    }

    public void setTransDate(String transDate) {
        TransDate = transDate;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getVoucherNo() {
        return VoucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        VoucherNo = voucherNo;
    }

    public BigDecimal getTotalQty() {
        return TotalQty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        TotalQty = totalQty;
    }

    public BigDecimal getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        NetAmount = netAmount;
    }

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

    public void setIsApprovedText(String isApprovedText) {
        IsApprovedText = isApprovedText;
    }

    @Override
    public String toString() {
        return "OrderList{" +
                "SalesOrderCode=" + SalesOrderCode +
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

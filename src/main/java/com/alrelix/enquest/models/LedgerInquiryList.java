/*
 * Represents one voucher line of a ledger listing: date, transaction type, voucher number, debit
 * and credit amounts, and a running balance, each amount paired with its own CrDrCode String.
 * LedgerInquiryMain holds a List of these. Getters and setters only store and return references,
 * and no amount is computed here, so the running balance is whatever the setter received.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class LedgerInquiryList
{
    /**
     * The date is kept as a String, so no format is enforced, and comparing two of these values
     * compares text rather than dates.
     */
    private String VoucherDate;
    private String VoucherTransType;
    private String VoucherNo;
    /**
     * Each BigDecimal starts as null until set. DebitAmount, CreditAmount and RunningBalance do
     * not depend on one another here, so changing one leaves the others unchanged.
     */
    private BigDecimal DebitAmount;
    /**
     * The CrDrCode Strings sit beside their amounts but are set on their own, and nothing checks
     * their values.
     */
    private String DebitCrDrCode;
    private BigDecimal CreditAmount;
    private String CreditCrDrCode;
    private BigDecimal RunningBalance;
    private String RunningBalanceCrDrCode;

    public String getVoucherDate() {
        return VoucherDate;
    }

    public void setVoucherDate(String voucherDate) {
        VoucherDate = voucherDate;
    }

    public String getVoucherTransType() {
        return VoucherTransType;
    }

    public void setVoucherTransType(String voucherTransType) {
        VoucherTransType = voucherTransType;
    }

    public String getVoucherNo() {
        return VoucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        VoucherNo = voucherNo;
    }

    public BigDecimal getDebitAmount() {
        return DebitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        DebitAmount = debitAmount;
    }

    public String getDebitCrDrCode() {
        return DebitCrDrCode;
    }

    public void setDebitCrDrCode(String debitCrDrCode) {
        DebitCrDrCode = debitCrDrCode;
    }

    public BigDecimal getCreditAmount() {
        return CreditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        CreditAmount = creditAmount;
    }

    public String getCreditCrDrCode() {
        return CreditCrDrCode;
    }

    public void setCreditCrDrCode(String creditCrDrCode) {
        CreditCrDrCode = creditCrDrCode;
    }

    public BigDecimal getRunningBalance() {
        return RunningBalance;
    }

    public void setRunningBalance(BigDecimal runningBalance) {
        RunningBalance = runningBalance;
    }

    public String getRunningBalanceCrDrCode() {
        return RunningBalanceCrDrCode;
    }

    public void setRunningBalanceCrDrCode(String runningBalanceCrDrCode) {
        RunningBalanceCrDrCode = runningBalanceCrDrCode;
    }

    @Override
    public String toString() {
        return "LedgerInquiryList{" +
                "VoucherDate='" + VoucherDate + '\'' +
                ", VoucherTransType='" + VoucherTransType + '\'' +
                ", VoucherNo='" + VoucherNo + '\'' +
                ", DebitAmount=" + DebitAmount +
                ", DebitCrDrCode='" + DebitCrDrCode + '\'' +
                ", CreditAmount=" + CreditAmount +
                ", CreditCrDrCode='" + CreditCrDrCode + '\'' +
                ", RunningBalance=" + RunningBalance +
                ", RunningBalanceCrDrCode='" + RunningBalanceCrDrCode + '\'' +
                '}';
    }
}

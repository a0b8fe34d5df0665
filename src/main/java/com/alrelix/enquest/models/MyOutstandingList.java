/*
 * Holds one outstanding bill of a ledger: ledger code and name, bill name, bill and due dates, and
 * the amount, paid and balance figures, each with its own CrDrCode. Getters and setters read and
 * replace fields directly. No code here derives Balance from Amount and Paid, so all three keep
 * whatever values were set.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

public class MyOutstandingList
{
    private int LedgerCode;
    private String LedgerName;
    private String BillName;
    /**
     * Dates are Strings with no format enforced here, so comparing a due date with another date
     * needs parsing first.
     */
    private String BillDate;
    private String DueDate;
    /**
     * Amounts are BigDecimal and null until set, so arithmetic such as Amount minus Paid must
     * check for null. With Amount 100 and Paid 40, a caller's computed 60 matches Balance only if
     * the setter was given 60.
     */
    private BigDecimal Amount;
    /**
     * Each CrDrCode String belongs to the amount declared just before it and is set separately
     * from that amount.
     */
    private String AmountCrDrCode;
    private BigDecimal Paid;
    private String PaidCrDrCode;
    private BigDecimal Balance;
    private String BalanceCrDrCode;

    public int getLedgerCode() {
        return LedgerCode;
    }

    public void setLedgerCode(int ledgerCode) {
        LedgerCode = ledgerCode;
    }

    public String getLedgerName() {
        return LedgerName;
    }

    public void setLedgerName(String ledgerName) {
        LedgerName = ledgerName;
    }

    public String getBillName() {
        return BillName;
    }

    public void setBillName(String billName) {
        BillName = billName;
    }

    public String getBillDate() {
        return BillDate;
    }

    public void setBillDate(String billDate) {
        BillDate = billDate;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public BigDecimal getAmount() {
        return Amount;
    }

    public void setAmount(BigDecimal amount) {
        Amount = amount;
    }

    public String getAmountCrDrCode() {
        return AmountCrDrCode;
    }

    public void setAmountCrDrCode(String amountCrDrCode) {
        AmountCrDrCode = amountCrDrCode;
    }

    public BigDecimal getPaid() {
        return Paid;
    }

    public void setPaid(BigDecimal paid) {
        Paid = paid;
    }

    public String getPaidCrDrCode() {
        return PaidCrDrCode;
    }

    public void setPaidCrDrCode(String paidCrDrCode) {
        PaidCrDrCode = paidCrDrCode;
    }

    public BigDecimal getBalance() {
        return Balance;
    }

    public void setBalance(BigDecimal balance) {
        Balance = balance;
    }

    public String getBalanceCrDrCode() {
        return BalanceCrDrCode;
    }

    public void setBalanceCrDrCode(String balanceCrDrCode) {
        BalanceCrDrCode = balanceCrDrCode;
    }

    @Override
    public String toString() {
        return "MyOutstandingList{" +
                "LedgerCode=" + LedgerCode +
                ", LedgerName='" + LedgerName + '\'' +
                ", BillName='" + BillName + '\'' +
                ", BillDate='" + BillDate + '\'' +
                ", DueDate='" + DueDate + '\'' +
                ", Amount=" + Amount +
                ", AmountCrDrCode='" + AmountCrDrCode + '\'' +
                ", Paid=" + Paid +
                ", PaidCrDrCode='" + PaidCrDrCode + '\'' +
                ", Balance=" + Balance +
                ", BalanceCrDrCode='" + BalanceCrDrCode + '\'' +
                '}';
    }
}

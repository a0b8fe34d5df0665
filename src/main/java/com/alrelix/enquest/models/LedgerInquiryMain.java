/*
 * Groups a ledger's overall balance and its CrDrCode with the list of LedgerInquiryList lines. The
 * setter keeps the caller's List reference and the getter returns that same List, so a change made
 * through either is seen by both. toString prints the list through the List's own toString, or
 * null if no list was set.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;
import java.util.List;

public class LedgerInquiryMain
{
    private BigDecimal Balance;
    private String BalanceCrDrCode;
    private List<LedgerInquiryList> LedgerInquiryDetailList;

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

    public List<LedgerInquiryList> getLedgerInquiryDetailList() {
        return LedgerInquiryDetailList;
    }

    public void setLedgerInquiryDetailList(List<LedgerInquiryList> ledgerInquiryDetailList) {
        LedgerInquiryDetailList = ledgerInquiryDetailList;
    }

    @Override
    public String toString() {
        return "LedgerInquiryMain{" +
                "Balance=" + Balance +
                ", BalanceCrDrCode='" + BalanceCrDrCode + '\'' +
                ", LedgerInquiryDetailList=" + LedgerInquiryDetailList +
                '}';
    }
}

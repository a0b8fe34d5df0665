/*
 * Holds one ledger row of the age-wise ledger inquiry: its int code, name, account number, account
 * group name and an active flag kept as text. All members are plain accessors with no checks, and
 * the strings stay null until set.
 */
package com.alrelix.enquest.models;

//Get Age Wise Ledger Inquiry
public class AgeLedgerInquiry {

    private int LedgerCode;
    private String LedgerName;
    private String AccountNo;
    private String AcGroupName;
    /**
     * The active state is text, not a boolean, so callers compare strings rather than test a flag.
     */
    private String IsActiveText;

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

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

    public String getAcGroupName() {
        return AcGroupName;
    }

    public void setAcGroupName(String acGroupName) {
        AcGroupName = acGroupName;
    }

    public String getIsActiveText() {
        return IsActiveText;
    }

    public void setIsActiveText(String isActiveText) {
        IsActiveText = isActiveText;
    }

    /**
     * Quotes each string field and prints null as null.
     */
    @Override
    public String toString() {
        return "AgeLedgerInquiry{" +
                "LedgerCode=" + LedgerCode +
                ", LedgerName='" + LedgerName + '\'' +
                ", AccountNo='" + AccountNo + '\'' +
                ", AcGroupName='" + AcGroupName + '\'' +
                ", IsActiveText='" + IsActiveText + '\'' +
                '}';
    }
}

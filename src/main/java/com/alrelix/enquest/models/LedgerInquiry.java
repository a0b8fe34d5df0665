/*
 * Holds one ledger's identity: a numeric code, its name, its account number and its account group
 * name. Fields are read and replaced directly through getters and setters with no checks.
 * LedgerCode defaults to 0 and the Strings to null, which toString prints as 'null' inside quotes.
 */
package com.alrelix.enquest.models;

public class LedgerInquiry {

    private int LedgerCode;
    private String LedgerName;
    private String AccountNo;
    private String AcGroupName;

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

    @Override
    public String toString() {
        return "LedgerInquiry{" +
                "LedgerCode=" + LedgerCode +
                ", LedgerName='" + LedgerName + '\'' +
                ", AccountNo='" + AccountNo + '\'' +
                ", AcGroupName='" + AcGroupName + '\'' +
                '}';
    }
}

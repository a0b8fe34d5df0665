/*
 * Holds one transaction awaiting approval: its code and type, date and number, ledger and voucher
 * type names, amount, and two flags about approval comments. Values are only stored and returned;
 * nothing here parses, checks or links them.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

//Pending Approval List
public class ApprovalList {

    private int TransCode;
    private int TransType;
    /**
     * The date is kept as text exactly as set, with no parsing or format check, so comparing two
     * dates compares strings.
     */
    private String TransDate;
    private String TransNumber;
    private String LedgerName;
    private String VoucherTypeName;
    /**
     * BigDecimal keeps the amount exact; it is null until set.
     */
    private BigDecimal Amount;
    /**
     * The two comment flags are independent: nothing here makes ApprovalCommentRequired imply
     * AskApprovalComment, and both default to false.
     */
    private boolean AskApprovalComment;
    private boolean ApprovalCommentRequired;

    public int getTransCode() {
        return TransCode;
    }

    public void setTransCode(int transCode) {
        TransCode = transCode;
    }

    public int getTransType() {
        return TransType;
    }

    public void setTransType(int transType) {
        TransType = transType;
    }

    public String getTransDate() {
        return TransDate;
    }

    public void setTransDate(String transDate) {
        TransDate = transDate;
    }

    public String getTransNumber() {
        return TransNumber;
    }

    public void setTransNumber(String transNumber) {
        TransNumber = transNumber;
    }

    public String getLedgerName() {
        return LedgerName;
    }

    public void setLedgerName(String ledgerName) {
        LedgerName = ledgerName;
    }

    public String getVoucherTypeName() {
        return VoucherTypeName;
    }

    public void setVoucherTypeName(String voucherTypeName) {
        VoucherTypeName = voucherTypeName;
    }

    public BigDecimal getAmount() {
        return Amount;
    }

    public void setAmount(BigDecimal amount) {
        Amount = amount;
    }

    /**
     * The boolean accessors use the is prefix, so isAskApprovalComment and
     * isApprovalCommentRequired are their read names.
     */
    public boolean isAskApprovalComment() {
        return AskApprovalComment;
    }

    public void setAskApprovalComment(boolean askApprovalComment) {
        AskApprovalComment = askApprovalComment;
    }

    public boolean isApprovalCommentRequired() {
        return ApprovalCommentRequired;
    }

    public void setApprovalCommentRequired(boolean approvalCommentRequired) {
        ApprovalCommentRequired = approvalCommentRequired;
    }

    /**
     * Prints all nine fields; the strings are quoted, while Amount and the flags are not.
     */
    @Override
    public String toString() {
        return "ApprovalList{" +
                "TransCode=" + TransCode +
                ", TransType=" + TransType +
                ", TransDate='" + TransDate + '\'' +
                ", TransNumber='" + TransNumber + '\'' +
                ", LedgerName='" + LedgerName + '\'' +
                ", VoucherTypeName='" + VoucherTypeName + '\'' +
                ", Amount=" + Amount +
                ", AskApprovalComment=" + AskApprovalComment +
                ", ApprovalCommentRequired=" + ApprovalCommentRequired +
                '}';
    }
}

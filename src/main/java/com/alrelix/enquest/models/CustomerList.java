/*
 * Carries a customer's code, name, account number, group name and an exemption flag as a mutable
 * bean. Nothing is checked or derived, so each value is exactly what the last setter stored.
 */
package com.alrelix.enquest.models;

public class CustomerList {
    private int CustomerCode;
    private String CustomerName;
    /**
     * The explicit false matches the boolean default, so a customer counts as not excempted until
     * setExcempted(true) is called.
     */
    private boolean IsExcempted = false;
    private String AccountNo;
    private String AcGroupName;

    public int getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(int customerCode) {
        CustomerCode = customerCode;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public boolean isExcempted() {
        return IsExcempted;
    }

    public void setExcempted(boolean excempted) {
        IsExcempted = excempted;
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
        // CustomerCode is an int yet is printed inside single quotes, unlike the other codes in
        // these beans, so code 42 appears as '42'.
        return "CustomerList{" +
                "CustomerCode='" + CustomerCode + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", IsExcempted=" + IsExcempted +
                ", AccountNo='" + AccountNo + '\'' +
                ", AcGroupName='" + AcGroupName + '\'' +
                '}';
    }
}

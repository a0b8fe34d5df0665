/*
 * Holds one account group as an int code and a name, with plain accessors and a toString that
 * prints both and quotes the name; nothing is validated, so the name may be null.
 */
package com.alrelix.enquest.models;

public class AccountGroupList {
    private int AcGroupCode;
    private String AcGroupName;

    public int getAcGroupCode() {
        return AcGroupCode;
    }

    public void setAcGroupCode(int acGroupCode) {
        AcGroupCode = acGroupCode;
    }

    public String getAcGroupName() {
        return AcGroupName;
    }

    public void setAcGroupName(String acGroupName) {
        AcGroupName = acGroupName;
    }


    @Override
    public String toString() {
        return "AccountGroupList{" +
                "AcGroupCode=" + AcGroupCode +
                ", AcGroupName='" + AcGroupName + '\'' +
                '}';
    }
}

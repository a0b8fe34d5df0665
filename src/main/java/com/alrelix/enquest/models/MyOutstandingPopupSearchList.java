/*
 * Holds one account group as an int code and a name, with plain getters and setters; the code
 * reads 0 and the name null until set, and toString prints both.
 */
package com.alrelix.enquest.models;

public class MyOutstandingPopupSearchList
{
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
        return "MyOutstandingPopupSearchList{" +
                "AcGroupCode=" + AcGroupCode +
                ", AcGroupName='" + AcGroupName + '\'' +
                '}';
    }
}

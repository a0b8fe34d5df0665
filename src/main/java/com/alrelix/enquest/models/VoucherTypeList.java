/*
 * Holds one voucher type record with an int code and two names, exposed through plain getter and
 * setter pairs and printed by toString.
 */
package com.alrelix.enquest.models;

public class VoucherTypeList {
    /**
     * The code reads as 0 when unset, while both name Strings stay null.
     */
    private int VoucherTypeCode;
    private String VoucherTypeName;
    /**
     * Kept apart from VoucherTypeName; the two names are set independently.
     */
    private String TypeOfVoucherName;

    public int getVoucherTypeCode() {
        return VoucherTypeCode;
    }

    public void setVoucherTypeCode(int voucherTypeCode) {
        VoucherTypeCode = voucherTypeCode;
    }

    public String getVoucherTypeName() {
        return VoucherTypeName;
    }

    public void setVoucherTypeName(String voucherTypeName) {
        VoucherTypeName = voucherTypeName;
    }

    public String getTypeOfVoucherName() {
        return TypeOfVoucherName;
    }

    public void setTypeOfVoucherName(String typeOfVoucherName) {
        TypeOfVoucherName = typeOfVoucherName;
    }

    @Override
    public String toString() {
        return "VoucherTypeList{" +
                "VoucherTypeCode=" + VoucherTypeCode +
                ", VoucherTypeName='" + VoucherTypeName + '\'' +
                ", TypeOfVoucherName='" + TypeOfVoucherName + '\'' +
                '}';
    }
}

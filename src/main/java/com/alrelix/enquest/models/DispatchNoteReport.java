/*
 * Holds one dispatch record as a mutable bean: an int DispatchCode and eight String fields. The
 * date fields TransDate and CSysDateTime stay plain text and are never parsed here, so their
 * format is whatever the caller supplies. A new instance has DispatchCode 0 and every String null.
 */
package com.alrelix.enquest.models;

public class DispatchNoteReport {
    private int DispatchCode;
    private String TransDate;
    private String VoucherTypeName;
    private String VoucherNo;
    private String CustomerName;
    private String SalesOrderNo;
    private String DispatchLocation;
    /**
     * Kept as a String exactly as set. Nothing here decodes or checks it, so a malformed value is
     * stored and returned unchanged.
     */
    private String SignatureBase64;
    private String CSysDateTime;

    public int getDispatchCode() {
        return DispatchCode;
    }

    public void setDispatchCode(int dispatchCode) {
        DispatchCode = dispatchCode;
    }

    public String getTransDate() {
        return TransDate;
    }

    public void setTransDate(String transDate) {
        TransDate = transDate;
    }

    public String getVoucherTypeName() {
        return VoucherTypeName;
    }

    public void setVoucherTypeName(String voucherTypeName) {
        VoucherTypeName = voucherTypeName;
    }

    public String getVoucherNo() {
        return VoucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        VoucherNo = voucherNo;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getSalesOrderNo() {
        return SalesOrderNo;
    }

    public void setSalesOrderNo(String salesOrderNo) {
        SalesOrderNo = salesOrderNo;
    }

    public String getDispatchLocation() {
        return DispatchLocation;
    }

    public void setDispatchLocation(String dispatchLocation) {
        DispatchLocation = dispatchLocation;
    }

    public String getSignatureBase64() {
        return SignatureBase64;
    }

    public void setSignatureBase64(String signatureBase64) {
        SignatureBase64 = signatureBase64;
    }

    /**
     * Because its first two letters are capitals, JavaBeans introspection keeps the property name
     * as CSysDateTime rather than lowering it.
     */
    public String getCSysDateTime() {
        return CSysDateTime;
    }

    public void setCSysDateTime(String CSysDateTime) {
        this.CSysDateTime = CSysDateTime;
    }

    @Override
    public String toString() {
        // SignatureBase64 is included in full, so the length of the returned string grows with the
        // length of that value.
        return "DispatchNoteReport{" +
                "DispatchCode=" + DispatchCode +
                ", TransDate='" + TransDate + '\'' +
                ", VoucherTypeName='" + VoucherTypeName + '\'' +
                ", VoucherNo='" + VoucherNo + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", SalesOrderNo='" + SalesOrderNo + '\'' +
                ", DispatchLocation='" + DispatchLocation + '\'' +
                ", SignatureBase64='" + SignatureBase64 + '\'' +
                ", CSysDateTime='" + CSysDateTime + '\'' +
                '}';
    }
}

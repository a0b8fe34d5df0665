/*
 * Carries the four strings of one error row, each read back unchanged by its getter. The adapter
 * in DispatchNoteDetailErrorDialog shows them in the order number, part, item and message columns.
 * toString prints all four in quotes, with unset ones as null.
 */
package com.alrelix.enquest.models;

/**
 * One sales-order line that could not be taken into a dispatch note: the order number, the
 * item and the reason given by the server.
 */
public class DispatchNoteDetailErrorList {
    private String SalesOrderNumber;
    private String PartNo;
    private String ItemName;
    /**
     * Shown as given in the row's message column. It is not shortened or formatted here.
     */
    private String Message;

    public String getSalesOrderNumber() {
        return SalesOrderNumber;
    }

    public void setSalesOrderNumber(String salesOrderNumber) {
        SalesOrderNumber = salesOrderNumber;
    }

    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String partNo) {
        PartNo = partNo;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString() {
        return "DispatchNoteDetailErrorList{" +
                "SalesOrderNumber='" + SalesOrderNumber + '\'' +
                ", PartNo='" + PartNo + '\'' +
                ", ItemName='" + ItemName + '\'' +
                ", Message='" + Message + '\'' +
                '}';
    }
}

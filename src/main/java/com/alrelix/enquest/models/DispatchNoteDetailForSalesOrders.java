/*
 * Groups a foreign currency code with two lists, one of DispatchNoteDetailList rows and one of
 * DispatchNoteDetailErrorList entries, as a mutable bean. The setters keep the list references
 * they receive, so later changes a caller makes to those lists show through the getters. Either
 * list is null until it is set.
 */
package com.alrelix.enquest.models;

import java.util.List;

public class DispatchNoteDetailForSalesOrders {
    private int ForeignCurrencyCode;
    private List<DispatchNoteDetailList> DispatchNoteDetailList;
    private List<DispatchNoteDetailErrorList> DispatchNoteDetailErrorList;

    public int getForeignCurrencyCode() {
        return ForeignCurrencyCode;
    }

    public void setForeignCurrencyCode(int foreignCurrencyCode) {
        ForeignCurrencyCode = foreignCurrencyCode;
    }

    /**
     * The fully qualified type names the same class as the field's element type, whose simple name
     * the field itself also uses.
     */
    public List<com.alrelix.enquest.models.DispatchNoteDetailList> getDispatchNoteDetailList() {
        return DispatchNoteDetailList;
    }

    public void setDispatchNoteDetailList(List<com.alrelix.enquest.models.DispatchNoteDetailList> dispatchNoteDetailList) {
        DispatchNoteDetailList = dispatchNoteDetailList;
    }

    public List<com.alrelix.enquest.models.DispatchNoteDetailErrorList> getDispatchNoteDetailErrorList() {
        return DispatchNoteDetailErrorList;
    }

    public void setDispatchNoteDetailErrorList(List<com.alrelix.enquest.models.DispatchNoteDetailErrorList> dispatchNoteDetailErrorList) {
        DispatchNoteDetailErrorList = dispatchNoteDetailErrorList;
    }

    /**
     * Each list is appended through its own toString, so the output nests the toString of every
     * row and error entry the lists hold.
     */
    @Override
    public String toString() {
        return "DispatchNoteDetailForSalesOrders{" +
                "ForeignCurrencyCode=" + ForeignCurrencyCode +
                ", DispatchNoteDetailList=" + DispatchNoteDetailList +
                ", DispatchNoteDetailErrorList=" + DispatchNoteDetailErrorList +
                '}';
    }
}

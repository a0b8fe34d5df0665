/*
 * Holds one server response: a validity flag, two kinds of error list and an untyped payload, each
 * read and written through its own getter and setter.
 */
package com.alrelix.enquest.api;

import com.alrelix.enquest.models.ErrorList;
import com.alrelix.enquest.models.StockErrorList;

import java.util.List;

/**
 * Response model
 */
public class Manage {

    /**
     * Starts false, so a Manage whose flag is never set reads as invalid.
     */
    private boolean IsValid = false;

    private List<ErrorList> ErrorList;

    private List<StockErrorList> StockErrorList;

    /**
     * Typed as Object, so callers must cast it to the expected model.
     */
    private Object ModelData;

    public boolean isValid() {
        return IsValid;
    }

    public void setValid(boolean valid) {
        IsValid = valid;
    }

    public List<ErrorList> getErrorList() {
        return ErrorList;
    }

    public void setErrorList(List<ErrorList> errorList) {
        ErrorList = errorList;
    }

    public Object getModelData() {
        return ModelData;
    }

    public void setModelData(Object modelData) {
        ModelData = modelData;
    }

    public List<StockErrorList> getStockErrorList() {
        return StockErrorList;
    }

    public void setStockErrorList(List<StockErrorList> stockErrorList) {
        StockErrorList = stockErrorList;
    }

    @Override
    public String toString() {
        // Prints all four fields through their own toString output, showing null for any that is
        // unset.
        return "Manage{" +
                "IsValid=" + IsValid +
                ", ErrorList=" + ErrorList +
                ", StockErrorList=" + StockErrorList +
                ", ModelData=" + ModelData +
                '}';
    }
}

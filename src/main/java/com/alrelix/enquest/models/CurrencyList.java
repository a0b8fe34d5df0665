/*
 * Holds one currency row as three strings, each returned unchanged by its getter. toString prints
 * all three.
 */
package com.alrelix.enquest.models;

/**
 * One row of the currency drop-down. Value is the currency code and NoOfDecimalPoint the number
 * of decimals its amounts use; both are digit strings that callers pass to Integer.parseInt.
 */
public class CurrencyList {
    private String Value;
    private String Text;
    /**
     * Stored exactly as given. Nothing here checks that it holds digits, so any parsing happens
     * wherever it is read.
     */
    private String NoOfDecimalPoint;

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getNoOfDecimalPoint() {
        return NoOfDecimalPoint;
    }

    public void setNoOfDecimalPoint(String noOfDecimalPoint) {
        NoOfDecimalPoint = noOfDecimalPoint;
    }

    @Override
    public String toString() {
        // A field that was never set prints as null between its quotes.
        return "CurrencyList{" +
                "Value='" + Value + '\'' +
                ", Text='" + Text + '\'' +
                ", NoOfDecimalPoint='" + NoOfDecimalPoint + '\'' +
                '}';
    }
}

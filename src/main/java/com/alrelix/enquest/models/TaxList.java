/*
 * Plain accessor class for one tax row. The three fields are strings kept exactly as set, and
 * toString quotes each one.
 */
package com.alrelix.enquest.models;

/**
 * One row of the tax drop-down. Value is the tax code, Text the short name shown, and Rate the
 * tax percentage as a string that callers pass to Double.parseDouble.
 */
public class TaxList {
    private String Value;
    private String Text;
    /**
     * Held as text, so "5" and "5.0" are different strings even though they parse to the same
     * number.
     */
    private String Rate;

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

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    @Override
    public String toString() {
        return "TaxList{" +
                "Value='" + Value + '\'' +
                ", Text='" + Text + '\'' +
                ", Rate='" + Rate + '\'' +
                '}';
    }
}

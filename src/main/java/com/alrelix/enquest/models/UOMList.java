/*
 * Holds one unit's code, symbol and decimal count as strings. SpinnerUOMListAdapter reads the Text
 * to label spinner rows.
 */
package com.alrelix.enquest.models;

/**
 * One row of the unit-of-measure drop-down. Value is the UOM code, Text the symbol shown, and
 * NoOfDecimalPoint the number of decimals a quantity in this unit may have (a digit string).
 */
public class UOMList {
    private String Value;
    private String Text;
    /**
     * Kept as a string and not converted here, so "2" and "02" are different values even though
     * both parse to 2.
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
        return "UOMList{" +
                "Value='" + Value + '\'' +
                ", Text='" + Text + '\'' +
                ", NoOfDecimalPoint='" + NoOfDecimalPoint + '\'' +
                '}';
    }
}

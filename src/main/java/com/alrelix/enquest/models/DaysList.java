/*
 * Holds a pair of int day bounds with accessors and a toString. Nothing checks that From is at
 * most To or that either bound is non-negative.
 */
package com.alrelix.enquest.models;

/**
 * One ageing bucket, from From days to To days. Both read 0 until set.
 */
public class DaysList {
    private int From;
    private int To;

    public int getFrom() {
        return From;
    }

    public void setFrom(int from) {
        From = from;
    }

    public int getTo() {
        return To;
    }

    public void setTo(int to) {
        To = to;
    }

    @Override
    public String toString() {
        return "DaysList{" +
                "From=" + From +
                ", To=" + To +
                '}';
    }
}

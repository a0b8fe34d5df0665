/*
 * Builds the text the field would hold after the edit and parses it. Returning null lets the edit
 * through unchanged, and returning an empty string cancels it.
 */
package com.alrelix.enquest.Utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the whole text afterwards is empty or a number within [min, max].
 * Used for the item discount percentages (0 to 100).
 */
public class InputFilterMinMax implements InputFilter {

    private final double min;
    private final double max;

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With a range of 0 to 100, typing "5" after "10" gives "105", so the edit is cancelled.
        // Each keystroke is checked on its own, so every partial text must itself be in range.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            double value = Double.parseDouble(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: rejected below
        }
        return "";
    }
}

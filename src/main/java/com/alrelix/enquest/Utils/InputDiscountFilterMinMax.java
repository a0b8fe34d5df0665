/*
 * Adds no behaviour to InputFilterMinMax; it only gives the overall discount field its own filter
 * type.
 */
package com.alrelix.enquest.Utils;

/**
 * Filter of the dispatch note's overall discount percentage: like InputFilterMinMax, an edit is
 * accepted only if the whole text afterwards is empty or a number within [min, max].
 */
public class InputDiscountFilterMinMax extends InputFilterMinMax {

    public InputDiscountFilterMinMax(double min, double max) {
        super(min, max);
    }
}

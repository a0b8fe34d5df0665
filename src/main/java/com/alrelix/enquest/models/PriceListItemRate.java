/*
 * Holds an item's rate and discount as BigDecimal, so each keeps its exact decimal digits instead
 * of a binary floating-point approximation. Both stay null until set.
 */
package com.alrelix.enquest.models;

import java.math.BigDecimal;

/**
 * Rate and discount percentage of one item in one price list. Both are numbers, because the
 * discount is formatted with DecimalFormat.
 */
public class PriceListItemRate {
    private BigDecimal Rate;
    private BigDecimal Discount;

    public BigDecimal getRate() {
        return Rate;
    }

    public void setRate(BigDecimal rate) {
        Rate = rate;
    }

    public BigDecimal getDiscount() {
        return Discount;
    }

    public void setDiscount(BigDecimal discount) {
        Discount = discount;
    }

    @Override
    public String toString() {
        // BigDecimal's own toString is used, so a value with scale 2 such as 12.50 keeps its
        // trailing zero.
        return "PriceListItemRate{" +
                "Rate=" + Rate +
                ", Discount=" + Discount +
                '}';
    }
}

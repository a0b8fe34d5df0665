/*
 * Wraps one view-right flag that stays false unless setHasViewRight(true) is called.
 */
package com.alrelix.enquest.models;

public class HasViewRight {
    private boolean HasViewRight;

    public boolean isHasViewRight() {
        return HasViewRight;
    }

    public void setHasViewRight(boolean hasViewRight) {
        HasViewRight = hasViewRight;
    }
}

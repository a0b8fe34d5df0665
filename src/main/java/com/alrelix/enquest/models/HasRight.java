/*
 * Wraps one boolean right flag, which is false until setHasRight(true) is called.
 */
package com.alrelix.enquest.models;

public class HasRight {
    private boolean HasRight;

    public boolean isHasRight() {
        return HasRight;
    }

    public void setHasRight(boolean hasRight) {
        HasRight = hasRight;
    }

}

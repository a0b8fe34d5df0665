/*
 * Callback taking a clicked position and an untyped payload object.
 */
package com.alrelix.enquest.listeners;

public interface ActionClickListener {
    void onClick(int position, Object object);
}

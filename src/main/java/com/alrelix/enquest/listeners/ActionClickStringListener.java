package com.alrelix.enquest.listeners;

/**
 * Result of the signature dialog: the signature as Base64 text with the latitude and longitude
 * it was given at.
 */
public interface ActionClickStringListener {
    void onClick(int position, String base64, double latitude, double longitude);
}

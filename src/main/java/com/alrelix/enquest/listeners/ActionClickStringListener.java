package com.alrelix.enquest.listeners;

/**
 * Click callback carrying a string value and two double amounts.
 */
public interface ActionClickStringListener {
    void onClick(int position, String object, double aDouble, double subTotal);
}

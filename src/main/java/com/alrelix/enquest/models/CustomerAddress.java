/*
 * Wraps one address string with a getter, a setter and a toString that quotes it. Nothing trims or
 * checks the text.
 */
package com.alrelix.enquest.models;

/**
 * Address of a customer as one text block. It reads null until set or parsed.
 */
public class CustomerAddress {
    private String Address;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    @Override
    public String toString() {
        return "CustomerAddress{" +
                "Address='" + Address + '\'' +
                '}';
    }
}

/*
 * Holds a Bluetooth printer's name, address and uuid together with the socket and streams used to
 * talk to it. Nothing here opens, connects or closes anything; whoever sets the socket and streams
 * controls their lifetime, and the getters return them exactly as stored.
 */
package com.alrelix.enquest.models;

import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothPrinter {
    private String Name;
    private String Address;
    private String uuid;
    /**
     * Each stream field shares its type's name, and Java tells them apart by context, so both uses
     * compile.
     */
    private OutputStream OutputStream;
    private InputStream InputStream;
    private BluetoothSocket bluetoothSocket;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public OutputStream getOutputStream() {
        return OutputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        OutputStream = outputStream;
    }

    public InputStream getInputStream() {
        return InputStream;
    }

    public void setInputStream(InputStream inputStream) {
        InputStream = inputStream;
    }

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }
}

/*
 * Byte arrays written to the printer as they are; the alignment commands change the justification
 * of the text sent after them.
 */
package com.alrelix.enquest.Utils;

/**
 * ESC/POS commands written to the Bluetooth printer's output stream.
 */
public class PrinterCommands {

    // ESC a n: 0 = left, 1 = center, 2 = right
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1b, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1b, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1b, 0x61, 0x02};

    // LF: print the buffer and feed one line
    public static final byte[] FEED_LINE = new byte[]{0x0a};
}
